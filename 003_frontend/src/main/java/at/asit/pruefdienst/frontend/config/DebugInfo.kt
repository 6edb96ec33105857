/*
 * Value holder for the frontend flag, git version string and build properties.
 */
package at.asit.pruefdienst.frontend.config

import org.springframework.boot.info.BuildProperties

class DebugInfo(val showInFrontend: Boolean, val gitVersion: String, val buildInfo: BuildProperties)
