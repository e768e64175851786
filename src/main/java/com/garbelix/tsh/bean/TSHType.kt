/*
 * Names the four page kinds the ticket web view can open.
 */
package com.garbelix.tsh.bean

enum class TSHType {
    TICKETS, LIST, REPAYMENT, TICKET_DETAIL
}
