package at.asit.pruefdienst.testsupport

import java.io.File

/** Configurations for tests: the shipped default configuration with some text replaced. */
object TestConfig {
    /** Writes the changed configuration into the folder and gives its path, for jConfigInit. */
    fun defaultConfigWith(dir: File, vararg replacements: Pair<String, String>): String {
        val config = replacements.fold(
            TestConfig::class.java.classLoader.getResource("application_default_config.xml")!!.readText()
        ) { text, (old, new) -> text.replace(old, new).also { check(it != text) { "\"$old\" not in the configuration" } } }
        return File(dir, "application_config.xml").apply { writeText(config) }.path
    }
}
