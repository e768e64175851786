package com.garbelix.operations.base

/**
 * How the host styles a panel's header: back and exit icons (drawable ids, 0 for the default
 * icon) and the header colour (e.g. "#FF008B8B", null for the default).
 */
open class BaseAppearance {
    var backBtnIcon: Int = 0
    var exitBtnIcon: Int = 0
    /**
     * Takes an #AARRGGBB string, as in the example above.
     */
    var headerBackgroundColor: String? = null
}
