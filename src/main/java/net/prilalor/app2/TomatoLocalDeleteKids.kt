package net.prilalor.app2

import android.content.Context

/** يمسح تايمر «الأطفال» اللي في الخانة دي لو هو من قواعدنا. */
suspend fun tomatoLocalDeleteKids(app: Context, user: String, slot: Int) {
    val ctx = TomatoLocal.where(app)
    TomatoLocal.mustBeHis(TomatoLocal.nvram(ctx), user)
    val rules = TomatoLocal.readRules(ctx)
    // Only a slot holding one of our SN:kids rules is touched. Otherwise nothing is written.
    TomatoLocal.ours(rules).firstOrNull { it.slot == slot && it.desc.startsWith("SN:kids") }
        ?: return
    TomatoLocal.writeRule(rules, slot, "")
}
