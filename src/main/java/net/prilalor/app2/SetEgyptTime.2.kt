package net.prilalor.app2

/**
 * Always talks to the router directly. There is no server route here.
 */
suspend fun Vm.setEgyptTime() { TomatoLocal.setEgyptTime(app, str(me, "username")) }
