package com.lorvilio.turbo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Player de filmes, episódios e canais ao vivo, com a fila de [PlayerQueue].
 * Episódios: pular abertura e próximo episódio; canais: barra com a EPG, troca de canal,
 * qualidade e a guia completa.
 */
class PlayerActivity : AppCompatActivity() {
    private lateinit var cur: Play
    private var epgList: List<Program> = emptyList()
    private lateinit var guideBox: View
    private lateinit var guideStatus: TextView
    private lateinit var guideList: RecyclerView
    private val guideAdapter = GuideAdapter()
    private lateinit var player: ExoPlayer
    private lateinit var pTitle: TextView
    private lateinit var pLoader: View
    private lateinit var btnSkip: View
    private lateinit var btnNext: View
    private lateinit var liveBar: View
    private val positions by lazy { getSharedPreferences("positions", MODE_PRIVATE) }
    private val skipMs get() = Prefs.skipSeconds(this) * 1000L
    private val episode get() = !cur.live && cur.seriesId.isNotEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(Prefs.themeRes(this))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        Session.load(this)
        // Buffer pequeno, normal (o padrão do ExoPlayer) ou grande: mínimo, máximo e o que basta para começar.
        val (min, max, start) = when (Prefs.buffer(this)) {
            0 -> Triple(15_000, 30_000, 1_000)
            2 -> Triple(60_000, 120_000, 5_000)
            else -> Triple(50_000, 50_000, 2_500)
        }
        player = ExoPlayer.Builder(this)
            .setLoadControl(DefaultLoadControl.Builder().setBufferDurationsMs(min, max, start, start * 2).build()).build()
        findViewById<StyledPlayerView>(R.id.playerView).apply {
            player = this@PlayerActivity.player
            resizeMode = when (Prefs.resize(this@PlayerActivity)) {
                1 -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                2 -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        }
        pTitle = findViewById(R.id.pTitle)
        pLoader = findViewById(R.id.pLoader)
        btnSkip = findViewById(R.id.btnSkip)
        btnNext = findViewById(R.id.btnNext)
        liveBar = findViewById(R.id.liveBar)
        guideBox = findViewById(R.id.guideBox)
        guideStatus = findViewById(R.id.guideStatus)
        guideList = findViewById(R.id.guideList)
        guideList.adapter = guideAdapter
        btnSkip.setOnClickListener { player.seekTo(skipMs); btnSkip.visibility = View.GONE }
        btnNext.setOnClickListener { save(); play(PlayerQueue.index + 1) }
        findViewById<View>(R.id.lvPrev).setOnClickListener { zap(-1) }
        findViewById<View>(R.id.lvNext).setOnClickListener { zap(1) }
        findViewById<View>(R.id.lvQual).setOnClickListener { chooseQuality() }
        findViewById<View>(R.id.lvGuide).setOnClickListener { showGuide() }
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                pLoader.visibility = if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
                if (state == Player.STATE_ENDED && !cur.live) ended()
            }
            override fun onIsPlayingChanged(isPlaying: Boolean) = tick()
            override fun onPlayerError(error: PlaybackException) {
                Toast.makeText(this@PlayerActivity, R.string.play_error, Toast.LENGTH_LONG).show()
            }
        })
        play(PlayerQueue.index)
        // A cada segundo: guarda a posição e mostra os botões de pular abertura e de próximo episódio.
        lifecycleScope.launch { while (true) { delay(1000); tick() } }
    }

    private fun play(i: Int) {
        PlayerQueue.index = i
        cur = PlayerQueue.list[i]
        open()
    }

    /** Toca [cur]: filme ou episódio de onde parou, canal com a sua barra. */
    private fun open() {
        pTitle.text = cur.title
        pTitle.visibility = if (cur.live) View.GONE else View.VISIBLE
        liveBar.visibility = if (cur.live) View.VISIBLE else View.GONE
        btnNext.visibility = View.GONE
        var from = if (!cur.live && Prefs.resume(this)) positions.getLong(cur.url, 0) else 0L
        // Episódio desde o começo: pula a abertura sozinho ou oferece o botão.
        if (episode && from == 0L && Prefs.autoSkip(this)) {
            from = skipMs
            Toast.makeText(this, R.string.intro_skipped, Toast.LENGTH_SHORT).show()
        }
        btnSkip.visibility = if (episode && from < skipMs) View.VISIBLE else View.GONE
        if (cur.live) showLive()
        player.setMediaItem(MediaItem.fromUri(cur.url), from)
        player.prepare()
        player.play()
    }

    private fun tick() {
        if (cur.live || !player.isPlaying) return
        save()
        if (player.currentPosition >= skipMs) btnSkip.visibility = View.GONE
        // Perto do fim (últimos 30 s), se houver outro item na fila.
        if (episode && PlayerQueue.index + 1 < PlayerQueue.list.size && player.duration - player.currentPosition < 30_000)
            btnNext.visibility = View.VISIBLE
    }

    /** Guarda a posição do filme ou episódio e o progresso da biblioteca (fileira Continuar). */
    private fun save() {
        if (cur.live || player.playbackState == Player.STATE_ENDED || player.duration == C.TIME_UNSET) return
        val pos = player.currentPosition
        positions.edit().putLong(cur.url, pos).apply()
        cur.meta?.let { Library.saveProgress(this, it.copy(pos = pos, dur = player.duration)) }
    }

    private fun ended() {
        // Fica a posição 0: a série marca como visto e a ficha oferece assistir de novo.
        positions.edit().putLong(cur.url, 0).apply()
        cur.meta?.let { Library.removeProgress(this, it.kind, it.id) }
        if (Prefs.autoNext(this) && PlayerQueue.index + 1 < PlayerQueue.list.size) play(PlayerQueue.index + 1) else finish()
    }

    private fun showLive() {
        findViewById<TextView>(R.id.lvNum).text = cur.num
        findViewById<TextView>(R.id.lvName).text = cur.title
        findViewById<ImageView>(R.id.lvLogo).load(cur.icon)
        findViewById<View>(R.id.lvQual).visibility = if (cur.qualities.size > 1) View.VISIBLE else View.GONE
        epgList = emptyList()
        showEpg()
        val c = cur
        lifecycleScope.launch { loadEpg(c) }
    }

    /** Programa no ar (com o progresso) e o seguinte, na barra do canal. */
    private fun showEpg() {
        val now = System.currentTimeMillis() / 1000
        val on = epgList.firstOrNull { now >= it.start && now < it.end }
        val next = epgList.firstOrNull { it.start >= (on?.end ?: now) }
        findViewById<TextView>(R.id.lvNow).text = on?.let { getString(R.string.epg_now, it.title) } ?: ""
        findViewById<TextView>(R.id.lvNextProg).text = next?.let { getString(R.string.epg_next, it.title) } ?: ""
        findViewById<ProgressBar>(R.id.lvBar).apply {
            visibility = if (on == null) View.INVISIBLE else View.VISIBLE
            if (on != null) progress = ((now - on.start) * 100 / (on.end - on.start)).toInt()
        }
    }

    /** Canal anterior ou seguinte da fila, dando a volta nas pontas. */
    private fun zap(step: Int) = play((PlayerQueue.index + step).mod(PlayerQueue.list.size))

    private fun chooseQuality() {
        val qs = cur.qualities
        AlertDialog.Builder(this).setTitle(R.string.lv_quality_title)
            .setSingleChoiceItems(qs.map { it.label }.toTypedArray(), qs.indexOfFirst { it.url == cur.url }) { d, i ->
                d.dismiss()
                cur = cur.copy(url = qs[i].url, streamId = qs[i].streamId)
                open()
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    private fun showGuide() {
        guideBox.visibility = View.VISIBLE
        findViewById<TextView>(R.id.guideChannel).text = cur.title
        guideStatus.setText(R.string.loading)
        guideStatus.visibility = View.VISIBLE
        guideAdapter.submit(emptyList())
        val c = cur
        lifecycleScope.launch { openGuide(c) }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // No ao vivo, sem a guia aberta: cima/baixo andam na lista de canais; os botões de canal, na numeração.
        if (cur.live && guideBox.visibility != View.VISIBLE && event.action == KeyEvent.ACTION_DOWN) when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_DOWN -> { zap(-1); return true }
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_UP -> { zap(1); return true }
        }
        return super.dispatchKeyEvent(event)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (guideBox.visibility == View.VISIBLE) guideBox.visibility = View.GONE else super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        save()
        player.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    private suspend fun loadEpg(c: Play) {
        val list = Epg.get(c.streamId)
        // Drops the result if the channel changed while the guide was loading.
        if (cur.streamId == c.streamId) { epgList = list; showEpg() }
    }

    private suspend fun openGuide(c: Play) {
        val nowSec = System.currentTimeMillis() / 1000
        // Keeps programmes overlapping the window from two hours back to 24 hours ahead.
        val list = Epg.full(c.streamId).filter { it.end > nowSec - 7200 && it.start < nowSec + 86400 }
        // The guide may have closed or the channel changed during the suspend.
        if (guideBox.visibility != View.VISIBLE || cur.streamId != c.streamId) return
        if (list.isEmpty()) {
            guideStatus.setText(R.string.guide_empty)
            return
        }
        guideStatus.visibility = View.GONE
        guideAdapter.submit(list)
        // Falls back to the first row when nothing airs now.
        val nowIdx = list.indexOfFirst { it.start <= nowSec && nowSec < it.end }.coerceAtLeast(0)
        (guideList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(nowIdx, 0)
        guideList.post { guideList.layoutManager?.findViewByPosition(nowIdx)?.requestFocus() }
    }

    companion object {
        /** Põe a fila em [PlayerQueue] e abre o player no item [index]. */
        fun start(ctx: Context, plays: List<Play>, index: Int) {
            PlayerQueue.list = plays; PlayerQueue.index = index
            ctx.startActivity(Intent(ctx, PlayerActivity::class.java))
        }
    }
}
