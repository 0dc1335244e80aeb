package com.sydanex.grammar.be

/**
 * View ids that the fragments and adapters look up.
 */
object ViewIds {
    object Id {
        const val recycler_view = R.id.recycler_view
        const val adsTestContainer = R.id.adsTestContainer
        const val txtQuesNumber = R.id.txtQuesNumber
        const val txtQuestion = R.id.txtQuestion
        const val btnA = R.id.btnA
        const val btnB = R.id.btnB
        const val btnC = R.id.btnC
        const val btnD = R.id.btnD
        const val txtA = R.id.txtA
        const val txtB = R.id.txtB
        const val txtC = R.id.txtC
        const val txtD = R.id.txtD
        const val tvAppName = R.id.tvAppName
        const val imgIconApp = R.id.imgIconApp
    }
}
