/*
 * Holds one promoted app's name, icon resource, link and highlight flag.
 */
package com.sydanex.grammar.be.ui.promote

class PromoteApp(var appName: String, var iconRes: Int, var appUrl: String, var highlighted: Boolean = false)
