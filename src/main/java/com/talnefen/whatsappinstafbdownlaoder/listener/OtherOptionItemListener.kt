/*
 * Callback that receives the zero-based position of the option row that was tapped.
 */
package com.talnefen.whatsappinstafbdownlaoder.listener

interface OtherOptionItemListener {
    fun option_item_Clicked(position: Int)
}
