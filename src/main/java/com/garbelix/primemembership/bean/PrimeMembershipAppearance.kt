package com.garbelix.primemembership.bean

import com.garbelix.operations.base.BaseAppearance

/**
 * The prime membership panel's header icons and colour.
 */
class PrimeMembershipAppearance : BaseAppearance()
