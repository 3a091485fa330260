package com.telvolia.srpmodule.android.common.data.srpframe

/** One SRP that signs in through SSO: its site ("WISE-PaaS") and its name ("Dashboard"). */
data class SSOSRPList(val srp: String, val name: String) {
    /**
     * srp "a" and name "b" give "a/b".
     */
    fun getSrpAndName() = "$srp/$name"
}
