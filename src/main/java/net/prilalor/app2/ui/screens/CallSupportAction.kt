package net.prilalor.app2.ui.screens
