package com.lorvilio.turbo

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest

/** Preferências do usuário. */
object Prefs {
    /** Incrementa a cada mudança de tema, ordenação, filtros ou qualidade preferida. */
    var revision = 0
        /**
         * Only touch() changes it, so a saved copy that differs means a touching setting changed
         * since.
         */
        private set

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun touch() { revision++ }

    fun liveFormat(ctx: Context): String =
        prefs(ctx).getString("live_format", "ts") ?: "ts"
    /**
     * apply() updates memory at once and writes to disk asynchronously; setters that skip touch()
     * leave revision unchanged.
     */
    fun setLiveFormat(ctx: Context, v: String) =
        prefs(ctx).edit().putString("live_format", v).apply()

    /** Agrupar canais. */
    fun groupChannels(ctx: Context): Boolean =
        prefs(ctx).getBoolean("group_channels", true)
    fun setGroupChannels(ctx: Context, v: Boolean) {
        prefs(ctx).edit().putBoolean("group_channels", v).apply()
        touch()
    }

    /** Qualidade preferida (padrão: FHD). */
    fun preferQuality(ctx: Context): String =
        prefs(ctx).getString("prefer_quality", "FHD") ?: "FHD"
    fun setPreferQuality(ctx: Context, v: String) {
        prefs(ctx).edit().putString("prefer_quality", v).apply()
        touch()
    }

    /** Perfil de buffer (padrão 1). */
    fun buffer(ctx: Context): Int =
        prefs(ctx).getInt("buffer", 1)
    fun setBuffer(ctx: Context, v: Int) =
        prefs(ctx).edit().putInt("buffer", v).apply()

    /** Modo de redimensionamento do vídeo (padrão 0). */
    fun resize(ctx: Context): Int =
        prefs(ctx).getInt("resize", 0)
    fun setResize(ctx: Context, v: Int) =
        prefs(ctx).edit().putInt("resize", v).apply()

    /** Retomar a reprodução de onde parou. */
    fun resume(ctx: Context): Boolean =
        prefs(ctx).getBoolean("resume", true)
    fun setResume(ctx: Context, v: Boolean) =
        prefs(ctx).edit().putBoolean("resume", v).apply()

    /** Pular automaticamente a abertura. */
    fun autoSkip(ctx: Context): Boolean =
        prefs(ctx).getBoolean("auto_skip", false)
    fun setAutoSkip(ctx: Context, v: Boolean) =
        prefs(ctx).edit().putBoolean("auto_skip", v).apply()

    /** Segundos pulados pelo auto-pular. */
    fun skipSeconds(ctx: Context): Int =
        prefs(ctx).getInt("skip_seconds", 85)
    fun setSkipSeconds(ctx: Context, v: Int) =
        prefs(ctx).edit().putInt("skip_seconds", v).apply()

    /** Avançar automaticamente para o próximo item. */
    fun autoNext(ctx: Context): Boolean =
        prefs(ctx).getBoolean("auto_next", true)
    fun setAutoNext(ctx: Context, v: Boolean) =
        prefs(ctx).edit().putBoolean("auto_next", v).apply()

    /** Índice do tema (0 padrão, 1 azul, 2 vermelho, 3 verde, 4 roxo). */
    fun theme(ctx: Context): Int =
        prefs(ctx).getInt("theme", 0)
    /**
     * Indexes other than 1–4 fall back to Theme_P2 in themeRes.
     */
    fun setTheme(ctx: Context, v: Int) {
        prefs(ctx).edit().putInt("theme", v).apply()
        touch()
    }

    /** ID do style do tema. */
    fun themeRes(ctx: Context): Int = when (theme(ctx)) {
        1 -> R.style.Theme_P2_Azul
        2 -> R.style.Theme_P2_Vermelho
        3 -> R.style.Theme_P2_Verde
        4 -> R.style.Theme_P2_Roxo
        else -> R.style.Theme_P2
    }

    /** Ordenação das listas (padrão 0). */
    fun sort(ctx: Context): Int =
        prefs(ctx).getInt("sort", 0)
    fun setSort(ctx: Context, v: Int) {
        prefs(ctx).edit().putInt("sort", v).apply()
        touch()
    }

    /** Esconde conteúdo adulto. Padrão: escondido. */
    fun hideAdult(ctx: Context): Boolean =
        prefs(ctx).getBoolean("hide_adult", true)
    fun setHideAdult(ctx: Context, v: Boolean) {
        prefs(ctx).edit().putBoolean("hide_adult", v).apply()
        touch()
    }

    // PIN guardado como hash SHA-256 com prefixo fixo.
    fun hasPin(ctx: Context): Boolean = !prefs(ctx).getString("pin", "").isNullOrEmpty()
    /**
     * Only the hash is stored, never the PIN itself.
     */
    fun setPin(ctx: Context, pin: String) {
        prefs(ctx).edit().putString("pin", hash(pin)).apply()
    }
    /**
     * With no PIN stored, the default "" never equals a 64-character hash, so this returns false.
     */
    fun checkPin(ctx: Context, pin: String): Boolean =
        prefs(ctx).getString("pin", "") == hash(pin)

    private fun hash(pin: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        // Kotlin's toByteArray() encodes as UTF-8, so the same PIN always yields the same digest.
        val bytes = md.digest("lorvilio:$pin".toByteArray())
        // "%02x" gives two lowercase hex digits per byte, negative bytes included, so 32 bytes
        // become 64 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
