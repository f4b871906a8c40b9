package tech.brilalor.bisko.network

interface PushEventDelegate {

    /**
     * Receives a push result: success flag, body or error text, and an error string that is empty
     * on success.
     */
    fun onPushEventCompleted(success: Boolean, body: Any?, error: String)

}
