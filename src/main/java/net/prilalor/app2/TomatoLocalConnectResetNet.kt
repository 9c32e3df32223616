package net.prilalor.app2

import android.net.Network

import kotlinx.coroutines.CompletableDeferred

/** بيستنى لحد ما شبكة الراوتر تبقى متاحة. */
internal suspend fun tomatoLocalConnectResetNet(got: CompletableDeferred<Network>): Network =
    got.await()
