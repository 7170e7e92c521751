package tech.brarerix.merchant.core.models

/** The merchant report's ledger rows have the finance report's ledger row shape. */
typealias MerchantReportLedgerRow = FinanceReportLedgerRow
