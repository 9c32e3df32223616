package net.prilalor.app2

/** Router max-clients. Only works when the phone reaches the router
 *  directly; through the server it refuses with an error. */
suspend fun Vm.setMaxDevices(n: Int) {
    // Throws before any router call, so the server path never changes anything.
    if (viaServer) throw Exception("دي بتشتغل والموبايل واصل للراوتر مباشرة بس — جرّب تاني بعد شوية")
    TomatoLocal.setMaxAssoc(app, str(me, "username"), n)
}
