/*
 * Groups the SRP module's string constants under Const and its nested holder classes: database
 * names, preference file names and keys, bundle and dialog keys, server API paths, query parameter
 * names and field names. None of it holds state or runs logic. Every value is a const val, so its
 * text is inlined wherever it is read, and a changed value only reaches callers once they are
 * recompiled.
 */
package com.telvolia.srpmodule.android.common.util

/**
 * Only a namespace: members sit in companion objects, so they are read as Const.NAME or
 * Const.Group.NAME without creating an instance.
 */
class Const {
    companion object {
        //-------------------------------------------------------------------------------------------------------------
        // 資料庫相關設定參數
        //-------------------------------------------------------------------------------------------------------------
        const val USER_DATABASE = "user-db"
        const val DASH_DB = "dash-db"

        //-------------------------------------------------------------------------------------------------------------
        // SRP Module內儲存的變數值，也是全域
        //-------------------------------------------------------------------------------------------------------------
        const val SRP_PREFS_SETTINGS = "com.telvolia.srp"
        /**
         * Keys kept as plain camelCase words; a new key added beside them must not reuse one of
         * these strings, or the two would address the same entry.
         */
        const val CURRENT_SRP_URL = "currentUrl"
        const val CURRENT_SRP_EMAIL = "currentEmail"
        const val SRP_POSITION = "srpPosition"
        const val PREFS_SETTINGS = "com.telvolia.srp.setting"
        /**
         * Unlike its neighbours, this key is dotted text rather than a camelCase word.
         */
        const val PREFS_APM_TIME_RANGE = "srp.time.range"
        const val CURRENT_SRP = "currentSRP"
        const val LINK = "link"
        const val APP_JS_INTERFACE = "appJsInterface"

        //-------------------------------------------------------------------------------------------------------------
        // SRP模組內的SharedPreference和Bundle類型用到的key字串
        //-------------------------------------------------------------------------------------------------------------
        const val SRP = "srp"
        const val UNREAD = "unread"
        const val CRITICAL = "critical"
        const val WARNING = "warning"
        const val DASHBOARD = "dashboard"
        const val REMEMBER = "remember"
        const val URL = "url"
    }

    //-----------------------------------------------------------------------------------------------------------------
    // SRP Server的API
    //-----------------------------------------------------------------------------------------------------------------
    class SRP {
        /**
         * Each path begins with a slash and carries no host, so it reads as a path to follow a
         * base address.
         */
        companion object {
            /** LOGIN=/userLogin */
            const val LOGIN = "/userLogin"
            /** ALL_EVENT=/all/hist/event */
            const val ALL_EVENT = "/all/hist/event"
            /** MENU=/api/search */
            const val MENU = "/api/search"
            /** DASHBOARDS=/api/dashboards/uid */
            const val DASHBOARDS = "/api/dashboards/uid"
            /** DASH_VERSION=/api/dashboard/version */
            const val DASH_VERSION = "/api/dashboard/version"
            // 查看自己的組織
            const val ORGS = "/api/user/orgs"
            const val FRAME = "/api/frame"
        }
    }


    //-----------------------------------------------------------------------------------------------------------------
    // 對話框內會使用到的key字串
    //-----------------------------------------------------------------------------------------------------------------
    class Dialog {
        /**
         * LINK repeats the value of Const.LINK, so either constant names the same "link" key.
         */
        companion object {
            const val LSVA = "LSVA"
            const val LINK = "link"
            const val TIME = "time"
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Grafana的API的Query參數的key字串
    //-----------------------------------------------------------------------------------------------------------------
    class Params {
        /**
         * The values follow no single casing: most are camelCase (startTs, panelId),
         * RESPONSE_HEADER is snake_case and AUTHORIZATION is capitalised like an HTTP header name.
         */
        companion object {
            /** AUTHORIZATION = Authorization */
            const val AUTHORIZATION = "Authorization"
            /** RESPONSE_HEADER = response_header */
            const val RESPONSE_HEADER = "response_header"
            /** LDAP=ldap */
            const val LDAP = "ldap"
            /** LEVEL=level */
            const val LEVEL = "level"
            /** START_TS=startTs */
            const val START_TS = "startTs"
            /** END_TS=endTs */
            const val END_TS = "endTs"
            /** FROM=from */
            const val FROM = "from"
            /** TO=to */
            const val TO = "to"
            /** PANEL_ID=panelId */
            const val PANEL_ID = "panelId"
            /** KIOSK=kiosk */
            const val KIOSK = "kiosk"
            /** STANDARD=standard */
            const val STANDARD = "standard"
            const val FULLSCREEN = "fullscreen"
            const val LANGUAGE = "language"
            /** ORG_ID = "orgId" */
            const val ORG_ID = "orgId"
            const val TOKEN_TYPE = "tokenType"
            const val COUNT = "count"
            const val INDEX = "index"
            /**
             * The constant is named SRP_FRAME_ID, but its value is the bare text "id".
             */
            const val SRP_FRAME_ID = "id"
            const val SRP_NAME = "srpName"
        }

    }

    //-----------------------------------------------------------------------------------------------------------------
    // 語系設定用到的key字串
    //-----------------------------------------------------------------------------------------------------------------
    class Language {
        companion object{
            /** SETTING_POSITION = "lang_position" */
            const val SETTING_POSITION = "lang_position"
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // 驗證機制有使用到的API和key字串
    //-----------------------------------------------------------------------------------------------------------------
    class Auth {
        /**
         * These are separate from the SRP paths: Auth.LOGIN is "/auth/login" while SRP.LOGIN is
         * "/userLogin", so the two login constants are not interchangeable.
         */
        companion object {
            const val LOGIN = "/auth/login"
            const val FORGET_PWD = "/auth/forgetpwd"
            const val RESET_PWD = "/auth/resetpwd"
            const val LOGINOUT = "/auth/loginout"
            const val REFRESH_TOKEN = "/auth/refreshtoken"
            const val USER_INFO = "/auth/user/myself"
        }
    }

    /**
     * REFRESH_TOKEN here is the field text "refreshToken", while Auth.REFRESH_TOKEN with the same
     * name is a path, so the enclosing class decides which one is meant.
     */
    class Field {
        companion object {
            const val USER_NAME = "userName"
            const val USER_EMAIL = "userEmail"
            const val PASSWORD = "password"
            const val NEW_PASSWORD = "newPassword"
            const val MODE = "mode"
            const val TYPE = "type"
            const val ACTIVATION_CODE = "activationCode"
            const val USER = "user"
            const val ACCESS_TOKEN = "accessToken"
            const val REFRESH_TOKEN = "refreshToken"
            const val EXPIRES_IN = "expiresIn"
        }
    }

    /**
     * Holds a single path which, like the other path groups, begins with a slash and has no host.
     */
    class Topo {
        companion object {
            const val ALL_TOPO_WITH_DASHBOARD = "/all/topo/dashboard"
        }
    }
}
