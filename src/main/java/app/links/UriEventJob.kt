package app.links

import android.net.Uri
import android.view.InputEvent
import kotlinx.coroutines.CoroutineScope

/** Coroutine block that passes the URI and its input event on to the host's handler. */
class UriEventJob(
    private val host: InputHandlers,
    private val uri: Uri,
    private val event: InputEvent
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // host.handler is read when the job runs, so a later-replaced handler is the one called.
        host.handler.handle(uri, event)
    }
}
