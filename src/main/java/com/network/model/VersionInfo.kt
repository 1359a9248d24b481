/*
 * Every field is nullable, so keys missing from the config's JSON stay null.
 */
package com.network.model

/** The "version_message_info" config value. */
class VersionInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
