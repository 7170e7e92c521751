package tech.brarerix.merchant.feature.team

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** What the member roles mean, shown above the list to those who manage members. */
@Composable
internal fun AccountRoleGuideCard() {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("账号角色说明", fontWeight = FontWeight.SemiBold)
            Text("经理：管理门店日常与成员；员工：按勾选的权限使用；财务：查看收益与结算。", style = MaterialTheme.typography.bodySmall)
            Text("点击成员可修改角色、权限或停用；店主账号不可编辑。", style = MaterialTheme.typography.bodySmall)
        }
    }
}
