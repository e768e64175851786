/*
 * Declares an appearance type that adds nothing to BaseAppearance.
 */
package com.garbelix.tsh.bean

import com.garbelix.operations.base.BaseAppearance

class TSHybridAppearance : BaseAppearance()
