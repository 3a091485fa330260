/*
 * Exposes the endpoint URLs of one SRP configuration as read-only strings, taken from the configs
 * that ConfigManager loads in its constructor. Each property is filled once, when the object is
 * built, by walking a nullable path through one of those configs.
 */
package com.telvolia.srp.dashboard.android

class APIManager(srpName: String): ConfigManager(srpName) {
    companion object {
        private const val DEBUG = false
        private const val TAG = "APIManager"
    }

    /**
     * These initializers run after ConfigManager's init block, so they see the loaded configs. Any
     * missing link in a path, such as an absent event tab, makes the value null.
     */
    val signIn = getSRPSignIn()
    val forgetPassword = getSRPForgetPassword()
    val signUp = getSRPSignUp()
    val logout = getSRPLogOut()
    val event = getSRPEvent()
    val domain = getSRPDashboardDomain()
    /**
     * Reads the same dashboardDomain node as domain, but takes its groupApi entry instead of api.
     */
    val domainGroup = getSRPDashboardDomainGroup()
    val menu = getSRPDashboardMenu()
    val userInfo = getSRPUserInfo()
    val privatePolicy = getSRPPrivatePolicy()

    private fun getSRPSignIn(): String? {
        return ssoConfig?.signIn?.api?.url
    }

    private fun getSRPForgetPassword(): String? {
        return ssoConfig?.forgetPassword?.api?.url
    }

    private fun getSRPSignUp(): String? {
        return ssoConfig?.signUp?.api?.url
    }

    private fun getSRPLogOut(): String? {
        return settingConfig?.setting?.logout?.api?.url
    }

    private fun getSRPEvent(): String? {
        return eventConfig?.event?.api?.url
    }

    private fun getSRPDashboardDomain(): String? {
        return dashboardConfig?.dashboard?.dashboardDomain?.api?.url
    }

    private fun getSRPDashboardDomainGroup(): String? {
        return dashboardConfig?.dashboard?.dashboardDomain?.groupApi?.url
    }

    private fun getSRPDashboardMenu(): String? {
        return dashboardConfig?.dashboard?.dashboardMenu?.api?.url
    }

    private fun getSRPUserInfo(): String? {
        return settingConfig?.setting?.account?.api?.url
    }

    private fun getSRPPrivatePolicy(): String? {
        return settingConfig?.setting?.about?.privatePolicy?.url
    }

}
