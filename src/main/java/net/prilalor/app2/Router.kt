/*
 * Holds a two-language message telling users the feature needs the home router's Wi-Fi, else to
 * call support.
 */
package net.prilalor.app2

/**
 * Callers choose the language with of(true) for Arabic, of(false) for English.
 */
val NOT_OURS = T(
    "This works when your phone is on your home Wi-Fi (the Brightwave router). " +
        "If you are on it and it still doesn't work, call support and we'll help you.",
    "الميزة دي بتشتغل وإنت متوصل بواي فاي البيت (راوتر برايتويف). " +
        "لو إنت متوصل بيه ولسه مش شغالة، كلّم الدعم وهنساعدك",
)
