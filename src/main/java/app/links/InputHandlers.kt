package app.links

import android.net.Uri
import android.view.InputEvent

/** Host of UriEventJob: holds the handler that the job calls when it runs. */
interface InputHandlers {
    val handler: UriEventHandler
}

/** Handles a URI together with the input event that led to it. */
interface UriEventHandler {
    suspend fun handle(uri: Uri, event: InputEvent)
}
