/*
 * Zero-argument callback that flips the vm.suSticker boolean on each call.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

internal class ToggleStickerAction(private val vm: Vm) : () -> Unit { override fun invoke() { vm.suSticker = !vm.suSticker } }
