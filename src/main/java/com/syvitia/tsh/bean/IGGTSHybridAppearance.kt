/*
 * Holds optional header colour text and back and exit icon values.
 */
package com.syvitia.tsh.bean

class IGGTSHybridAppearance {
    var headerBackgroundColor:String? = null
    var backBtnIcon:Int? = null
    var exitBtnIcon:Int? = null
}
