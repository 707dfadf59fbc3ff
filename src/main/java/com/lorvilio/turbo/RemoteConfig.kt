package com.lorvilio.turbo

/** Config do backend: servidores, versão do app e se veio agora da rede. */
data class RemoteConfig(val servers: List<String>, val app: AppVersion?, val fresh: Boolean)
