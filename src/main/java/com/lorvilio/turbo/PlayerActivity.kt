package com.lorvilio.turbo

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

class PlayerActivity : AppCompatActivity() {
    lateinit var cur: Play
    var epgList: List<Program> = emptyList()
    lateinit var guideBox: View
    lateinit var guideStatus: TextView
    lateinit var guideList: RecyclerView
    val guideAdapter = GuideAdapter()
    fun showEpg() {}
    companion object {
        /** Põe a fila em [PlayerQueue] e abre o player no item [index]. */
        fun start(ctx: Context, plays: List<Play>, index: Int) {
            PlayerQueue.list = plays; PlayerQueue.index = index
            ctx.startActivity(Intent(ctx, PlayerActivity::class.java))
        }
    }
}
