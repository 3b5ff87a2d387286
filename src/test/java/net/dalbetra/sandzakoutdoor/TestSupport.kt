package net.dalbetra.sandzakoutdoor

import net.dalbetra.sandzakoutdoor.stubs.AndroidKeyStoreStandIn
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import java.util.concurrent.atomic.AtomicInteger

/** What every test needs before the app starts: the Keystore stand-in and the backend replacement. */
object TestSupport {
    private val seq = AtomicInteger()

    fun start() {
        AndroidKeyStoreStandIn.install()
        Backend.start(staff = mapOf("root" to "superadmin", "boss" to "admin", "mod" to "editor"))
    }

    /** A username no other test has taken. */
    fun unique(prefix: String) = "$prefix${System.nanoTime() % 1_000_000}${seq.incrementAndGet()}"

    /** The last verification code the backend printed for [email]. */
    fun code(email: String): String = Backend.log.last { "for $email:" in it }.substringAfterLast(' ')
}
