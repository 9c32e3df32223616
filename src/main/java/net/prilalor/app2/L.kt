/*
 * Holds the app's user-facing texts as named read-only values. Each value is built by passing two
 * string literals to T, with English first and Egyptian Arabic second. The block comments group
 * the values by the screen or feature the texts talk about. Because L is a Kotlin object, every
 * val belongs to one instance that is set up on first access and never reassigned, so reading a
 * text needs no setup and no call order. Some texts are split across two values or repeated under
 * several names, so a change of wording can need edits in more than one place.
 */
package net.prilalor.app2

/**
 * A singleton whose members are all plain vals; adding a text means adding one val with both
 * literals, keeping the English-then-Arabic order that every entry except otherLang follows.
 */
object L {

    /* Brand */
    val brand = T("Stream Net", "ستريم نت")
    /**
     * tagline and slogan carry the same Arabic text but differ in English ("hands" against
     * "hand"); they are separate vals, so editing one leaves the other as it is.
     */
    val tagline = T("Your internet, in your hands.", "النت بتاعك في إيدك")
    /**
     * This entry reverses the order used everywhere else: the first slot holds the Arabic name and
     * the second the English name, so each slot carries the name of the other language.
     */
    val otherLang = T("العربية", "English")

    /* Login */
    val autoLogin = T("Auto login (from home)", "دخول تلقائي (من البيت)")
    /**
     * autoBusy and signingIn share the same Arabic text but have different English texts, so
     * aligning them needs both values edited.
     */
    val autoBusy = T("Signing you in…", "بندخّلك…")
    val autoHelp = T(
        "Works only on our internet at home — no username or password needed.",
        "بيشتغل بس وإنت على النت بتاعنا في البيت — من غير يوزر ولا باسورد."
    )
    val orManual = T("or sign in with your username", "أو ادخل باليوزر")
    val username = T("Username or mobile", "اليوزر أو رقم الموبايل")
    val password = T("Password", "الباسورد")
    val signIn = T("Sign in", "دخول")
    val signingIn = T("Signing in…", "بندخّلك…")
    val loginErr = T(
        "Write your username and password.",
        "اكتب اليوزر والباسورد."
    )
    /**
     * firstTime ends with "The password is" and holds no password, and firstTime2 starts in lower
     * case, so the two read as one sentence only when the password text is placed between them.
     */
    val firstTime = T("First time? The password is", "أول مرة تدخل؟ الباسورد")
    val firstTime2 = T("then you make your own.", "وبعدها هتعمل باسورد خاص بيك.")
    val forgotHelp = T(
        "Forgot your password? Call support to reset it.",
        "نسيت الباسورد؟ كلّم الدعم يصفّره."
    )

    /* Set password */
    val spTitle = T("Make your own password", "اعمل باسورد خاص بيك")
    /**
     * Ends with a colon in both languages, so it reads as a lead-in to text placed right after it.
     */
    val spWhy = T(
        "So nobody else can open your account or renew from it:",
        "علشان محدش غيرك يقدر يدخل على حسابك أو يجدد منه:"
    )
    val spNew = T("New password", "الباسورد الجديد")
    val spAgain = T("Write it again", "اكتبه تاني للتأكيد")
    val spSave = T("Save and continue", "حفظ ودخول")
    val spCurrentSub = T("Your current subscription", "اشتراكك الحالي")

    val retry = T("Try again", "جرّب تاني")
    val back = T("Back", "رجوع")
    val notes = T("Alerts", "التنبيهات")

    /* Navigation & sections */
    val internet = T("Internet", "الإنترنت")
    /**
     * The English text is just "Package", while the Arabic one says package status, so the two
     * languages do not carry the same meaning here.
     */
    val pkgState = T("Package", "حالة الباقة")
    val curPkg = T("Current package", "الباقة الحالية")
    val used = T("Used", "المستهلك")
    val remaining = T("Remaining", "المتبقي")
    val balance = T("Balance", "الرصيد")
    val egp = T("EGP", "جنيه")
    val gb = T("GB", "جيجا")
    val secInternet = T("Internet", "الإنترنت")
    val secHome = T("Home network & account", "شبكة البيت والحساب")
    val secAcct = T("Account", "الحساب")
    /**
     * package is a Kotlin hard keyword, so this name needs backticks wherever it is used; capacity
     * and package_ hold the same pair under names that need none.
     */
    val `package` = T("Package", "الباقة")
    val support = T("Support", "الدعم")
    val consumption = T("Consumption", "الاستهلاك")
    /**
     * Same pair as used; as separate values, either can be reworded without touching the other.
     */
    val totalUsed = T("Used", "المستهلك")
    val capacity = T("Package", "الباقة")
    val today = T("Today", "النهارده")
    val yesterday = T("Yesterday", "امبارح")
    /**
     * Starts in lower case in English, so it reads as a trailing phrase after another text rather
     * than as a heading.
     */
    val soFar = T("so far", "لحد دلوقتي")
    val period = T("Period", "الفترة")
    val change = T("Change", "تغيير")
    val average = T("Average", "المتوسط")
    val noUsage = T("No usage in this period", "مفيش استهلاك في الفترة دي")
    /**
     * The two languages differ in detail: the Arabic hint places the GB figure above each bar,
     * while the English one only says each bar shows it.
     */
    val chartHint = T(
        "Each bar shows the GB used. Tap a bar for details.",
        "فوق كل عمود الجيجات اللي اتسحبت. دوس على العمود للتفاصيل."
    )

    /* Consumption */
    val periodTotal = T("Period total", "مجموع الفترة")
    val dailyAvg = T("Daily average", "متوسط اليوم")
    val peakDay = T("Top day", "أعلى يوم")
    val download = T("Download", "تحميل")
    val upload = T("Upload", "رفع")
    val dailyHistory = T("Day by day", "يوم بيوم")
    val insights = T("About your usage", "عن استهلاكك")
    val sessions = T("Your last sessions", "آخر جلساتك")

    /* Services & account */
    val services = T("Services", "الخدمات")
    val payments = T("Payments", "المدفوعات")
    val accBalance = T("Your balance", "رصيدك")
    val balNote = T(
        "Renewal and extra GB are paid from it.",
        "التجديد والجيجات الإضافية بيتخصموا منه."
    )
    val topUp = T("Top up", "اشحن رصيدك")
    val renewPkg = T("Renew package", "تجديد الباقة")
    val buyExtra = T("Extra GB", "جيجات إضافية")
    val txHistory = T("Your invoices", "فواتيرك")
    val txEmpty = T("Nothing here yet", "مفيش حاجة هنا لسه")
    val txEmptySub = T(
        "Your invoices of this kind show here.",
        "فواتيرك من النوع ده هتظهر هنا."
    )
    val showMore = T("Show more", "اعرض أكتر")
    val viewReceipt = T("View invoice", "عرض الفاتورة")
    val noOpsYet = T("No top-ups yet", "لسه ما شحنتش رصيد")
    val txAppearHere = T("Your top-ups show here.", "الفلوس اللي بتشحنها هتظهر هنا.")

    /* Profile */
    val profile = T("My account", "حسابي")
    val appearance = T("Look", "الشكل")
    val appColor = T("App colour", "لون الأبلكيشن")
    val language = T("Language", "اللغة")
    val settings = T("Account settings", "إعدادات الحساب")
    val changeWifi = T("Wi-Fi password", "باسورد الواي فاي")
    val signOut = T("Sign out", "خروج")
    val version = T("Stream Net · app 2", "ستريم نت · الأبلكيشن 2")
    val mobile = T("Mobile", "الموبايل")
    val nationalId = T("National ID", "الرقم القومي")
    val fleet = T("Fleet", "الأسطول")
    val carType = T("Car type", "نوع العربية")
    val plate = T("Plate", "رقم العربية")
    val membership = T("Member since", "مشترك من")
    val lastLogin = T("Last sign-in", "آخر دخول")
    val theme = T("Colour", "اللون")
    val smsInbox = T("Messages", "الرسائل")
    val smsInboxSub = T("Messages we sent you", "الرسائل اللي بعتناهالك")
    val notifications = T("Notifications", "الإشعارات")
    val notifDisabled = T("Off in the phone settings", "مقفولة من إعدادات الموبايل")
    val notifOn = T("On", "شغّالة")
    val notifOff = T("Off", "مقفولة")
    val updates = T("Updates", "التحديثات")
    val permissions = T("Permissions", "الأذونات")
    val permissionsSub = T("What the app may use on your phone", "الحاجات اللي الأبلكيشن يقدر يستخدمها على موبايلك")

    /* Package status */
    val expires = T("Ends", "بتخلص")
    val expired = T("Ended", "خلصت")
    /**
     * Third holder of the ("Package", "الباقة") pair, after `package` and capacity.
     */
    val package_ = T("Package", "الباقة")
    val expiresAt = T("Ends on", "بتخلص يوم")
    val nicePrice = T("Package price", "سعر الباقة")
    val nextCycle = T("The new package starts after this one ends.", "الباقة الجديدة بتبدأ بعد ما دي تخلص.")

    /* Renew payment */
    val renewWith = T("Renew with", "جدّد بـ")
    val pkgPrice = T("Package price", "سعر الباقة")
    val yourBalance = T("Your balance", "رصيدك")
    val payMethod = T("Payment method", "طريقة الدفع")
    val payFor = T("For", "علشان")
    val amountToPay = T("Amount", "المبلغ")
    val otherAmount = T("Pay another amount", "عاوز تدفع مبلغ تاني؟")
    val payHow = T("Pay with", "هتدفع بـ")
    val payInstaSub = T("Instant transfer from your bank or app", "تحويل لحظي من البنك أو التطبيق")
    val payWalletSub = T("One code from your phone", "كود واحد من موبايلك")
    val payOff = T(
        "Online payment isn't available right now — call support.",
        "الدفع الإلكتروني مش متاح دلوقتي — كلّم الدعم."
    )
    val vf1 = T("From your Vodafone Cash phone, dial this code", "من موبايل فودافون كاش: اطلب الكود ده")
    val copyCode = T("Copy code", "انسخ الكود")
    val dialNow = T("Dial it now", "اطلبه على طول")
    val vfPin = T(
        "It asks for your wallet PIN, then the transfer is done.",
        "هيطلب منك الرقم السري بتاع المحفظة، وبعدها التحويل بيتم."
    )
    val fromYours = T("The number you send from", "الرقم اللي هتحوّل منه")
    val fromWhy = T(
        "Sending from this number, your balance comes by itself. Sending from another number? Write it first so it still comes by itself.",
        "لو حوّلت من الرقم ده الرصيد بينزل لوحده. هتحوّل من رقم تاني؟ اكتبه الأول عشان الرصيد ينزل لوحده برضو."
    )
    /**
     * Same pair as ip3; both need editing to change this message everywhere.
     */
    val autoBal = T(
        "The balance comes to your account by itself",
        "الرصيد هينزل تلقائي في حسابك"
    )
    val etisQ = T(
        "Paying from Etisalat Cash or an app?",
        "بتحوّل من اتصالات كاش أو تطبيق؟"
    )
    val etis1 = T("Dial", "اطلب")
    /**
     * etis2 starts with an arrow, so it continues etis1's "Dial" after whatever is shown between
     * them. The English steps use → and the Arabic ones use ←, so each arrow points in its
     * language's reading direction (right to left for Arabic); vfOptA2 follows the same rule, and
     * any new step text should too.
     */
    val etis2 = T(
        "→ money transfer → this number and the amount:",
        "← تحويل أموال ← اكتب الرقم ده والمبلغ:"
    )
    val etis3 = T("Also from the number above.", "ولازم برضه من الرقم اللي فوق.")
    val amountWord = T("Amount", "المبلغ")
    val ip1 = T(
        "Copy this amount exactly as it is",
        "انسخ المبلغ ده زي ما هو بالظبط"
    )
    val copy = T("Copy", "انسخ")
    val ip2 = T("Open InstaPay and transfer it", "افتح إنستاباي وحوّل المبلغ")
    val openIP = T("Open InstaPay", "افتح إنستاباي")
    val orTo = T("or send to:", "أو حوّل على:")
    val ip3 = T("The balance comes to your account by itself", "الرصيد هينزل تلقائي في حسابك")
    val payStatus = T("Payment status", "حالة الدفع")
    /**
     * Ends with "until" and no time, so it only reads complete when followed by a time.
     */
    val validTill = T("This amount is yours until", "المبلغ ده بتاعك لحد")
    val dontPayAgain = T("Don't pay again", "ماتدفعش تاني")
    val dontPayBody = T(
        "As soon as your transfer arrives it goes on your balance by itself.",
        "أول ما تحويلك يوصل هيتضاف لرصيدك لوحده."
    )
    val payOpenNote = T(
        "You have a payment waiting — finish it instead of starting a new one.",
        "عندك دفع مستني — كمّله بدل ما تبدأ واحد جديد."
    )
    /**
     * Points users to support, whose hours are listed under the support-hours block below.
     */
    val needHelp = T("Transferred and nothing came? Call support", "حوّلت ومفيش حاجة نزلت؟ كلّم الدعم")
    val backHome = T("Back to home", "رجوع للرئيسية")

    /* Receipt */
    val rcOfficial = T("Invoice", "فاتورة")
    val rcFooter = T("From the Stream Net system.", "من سيستم ستريم نت.")
    val share = T("Share", "مشاركة")

    /* Sheet & misc */
    val purchase = T("Buy", "اشتري")
    val extraNote = T(
        "Extra GB is added to your package right away, paid from your balance, and ends with your package.",
        "الجيجات بتتضاف على باقتك على طول، بتتخصم من رصيدك، وبتخلص مع الباقة."
    )
    val loanAvail = T("Advance", "السلفة")
    val requestLoan = T("Take the advance", "خد السلفة")
    val loanAbout = T(
        "Package ended and you're not ready to renew? Take an advance: the internet comes back right away, and it's taken off your next renewal — no extra money.",
        "باقتك خلصت ومش جاهز تجدد؟ خد سلفة: النت بيرجع على طول، وبتتخصم من التجديد الجاي — مش فلوس زيادة."
    )
    val yourRouter = T("Your router", "الراوتر بتاعك")
    val routerHome = T("You're on our network at home", "إنت على شبكتنا في البيت")
    val devices = T("Connected devices", "مين متصل بالراوتر")
    val devicesSub = T("Who is on your Wi-Fi now", "الأجهزة اللي على الواي فاي دلوقتي")
    val wifiSub = T("All devices reconnect with the new one", "كل الأجهزة هتتوصل بالجديد")
    val readingRouter = T("Reading your router…", "بقرا الراوتر…")
    val noDevices = T("No devices", "مفيش أجهزة")
    val connected = T("Connected", "متصل")
    val wifiIntro = T(
        "All devices disconnect from the Wi-Fi and need the new password. The internet itself doesn't stop.",
        "كل الأجهزة هتفصل من الواي فاي وتحتاج الباسورد الجديد. النت نفسه مش هيفصل."
    )
    /**
     * States only the lower bound of 8, while pwHint gives 8 to 63 with no spaces. These are texts
     * only and enforce nothing, so a change to the accepted length has to be reflected in both
     * texts by hand.
     */
    val pwNew = T("New password (8 or more)", "الباسورد الجديد (8 حروف أو أكتر)")
    val pwConf = T("Write it again", "اكتبه تاني")
    val pwHint = T(
        "8 to 63 English letters, numbers or symbols, no spaces.",
        "من 8 لـ 63 حرف إنجليزي أو أرقام أو رموز، من غير مسافات."
    )
    val changePw = T("Change", "غيّر")
    /**
     * yourPkgNow holds the same pair, so the label appears under two names.
     */
    val yourPkg = T("Your package", "باقتك")
    val availPkgs = T("Packages", "الباقات المتاحة")
    val changeNote = T(
        "The new package starts at your next renewal — your current one isn't cut.",
        "الباقة الجديدة بتبدأ مع التجديد الجاي — باقتك الحالية مش هتتقطع."
    )
    val caughtUp = T("No alerts", "مفيش تنبيهات")
    val caughtUpSub = T(
        "Alerts about your package and usage show here.",
        "تنبيهات باقتك واستهلاكك هتظهر هنا."
    )
    val yourLine = T("Your line now", "خطك دلوقتي")
    val callSupport = T("Call support", "كلّم الدعم")
    val callSupportSub = T(
        "Tell them your username so they help you faster.",
        "قول اليوزر بتاعك للدعم عشان يخدموك أسرع."
    )
    val copyUser = T("Copy my username", "انسخ اليوزر بتاعي")
    val nightBot = T("Stream assistant", "مساعد ستريم")
    val nightBot2 = T("", "")
    /**
     * The 2 to 10 AM window is written here and again in supBotT, and its start matches the 2 AM
     * end in supTgT, so changing the hours means editing all three texts.
     */
    val nightBotSub = T(
        "From 2 to 10 AM the Stream assistant answers you on Telegram.",
        "من 2 بالليل لـ 10 الصبح مساعد ستريم الآلي بيرد عليك على التليجرام."
    )

    val chatHello = T(
        "Hi! I am the Stream assistant. Ask me about renewing, paying, your package, your usage or how to use the app. For technical problems I will send you to support.",
        "أهلًا بيك! أنا مساعد ستريم. اسألني عن التجديد أو الدفع أو باقتك واستهلاكك أو إزاي تستخدم الأبلكيشن. ولو عندك مشكلة فنية هوصّلك بالدعم."
    )
    val chatTyping = T("The assistant is writing…", "المساعد بيكتب…")
    val chatPh = T("Write your message", "اكتب رسالتك")
    val chatSend = T("Send", "ابعت")
    val chatAsk = T("Chat with the Stream assistant now", "كلّم مساعد ستريم دلوقتي")

    val yourUsage = T("Your usage", "استهلاكك")
    val slogan = T("Your internet, in your hand", "النت بتاعك في إيدك")
    /**
     * otherBox says as one text what otherAmountShort and tapHere say as two, so a wording change
     * has to cover both forms.
     */
    val otherBox = T("Want to pay another amount? Tap here", "عاوز تدفع مبلغ تاني؟ دوس هنا")
    val otherBox2 = T(
        "Write the amount and we give it back to you with a few piasters — send it exactly like that.",
        "اكتب المبلغ وهنديهولك بقروش بسيطة — حوّله زي ما هو بالقروش."
    )
    val yourPkgNow = T("Your package", "باقتك")
    val nextPkgNow = T("Your next renewal", "التجديد الجاي ليك")
    val otherPkgs = T("Other packages", "باقات تانية")
    val switchTo = T("Switch", "حوّل ليها")
    val lookAgain = T("Look for my transfer again", "دوّر على التحويل تاني")
    val payFresh = T("Pay again", "ادفع من جديد")
    val assistantShort = T("Assistant", "المساعد")
    val switchPkg = T("Switch to another package", "تحويل لباقة أخرى")
    val switchHint = T(
        "Pick a package — it becomes your next renewal and we show what you need to pay.",
        "اختار الباقة — بتبقى التجديد الجاي ليك، وهنقولك المطلوب منك تدفعه."
    )
    val otherAmountShort = T("Another amount?", "مبلغ تاني؟")
    val tapHere = T("Tap here", "دوس هنا")
    val vfTo = T("Send to our Vodafone Cash number", "حوّل على رقمنا ده")
    /**
     * The Arabic text adds a parenthetical naming Vodafone Cash or any other wallet, which the
     * English text lacks.
     */
    val vfOptA = T("From any e-wallet app", "من أي محفظة إلكترونية (فودافون كاش أو أي محفظة)")
    val vfOptA2 = T(
        "Open your wallet → Transfer → paste our number → write the amount → confirm with your PIN.",
        "افتح محفظتك ← تحويل ← الصق رقمنا ← اكتب المبلغ ← أكّد بالرقم السري."
    )
    val vfOptB = T("Straight from the phone (no app)", "من التليفون على طول (من غير أبلكيشن)")
    val vfOptB2 = T(
        "Dial this code exactly as it is — it has our number and the amount:",
        "اطلب الكود ده زي ما هو — فيه رقمنا والمبلغ:"
    )

    /* Support hours */
    val supHours = T("Support hours (every day)", "مواعيد الدعم (كل يوم)")
    val supPhoneH = T("By phone", "تليفونيًا")
    /**
     * Phone support from 10 AM to midnight spans 14 hours a day.
     */
    val supPhoneT = T("10 AM to 12 midnight", "من 10 الصبح لـ 12 بالليل")
    val supTgH = T("Telegram", "تليجرام")
    /**
     * Telegram from 10 AM to 2 AM spans 16 hours, and supBotT from 2 AM to 10 AM covers the other
     * 8, so 16 + 8 gives full 24-hour coverage; shifting either boundary opens a gap or an overlap
     * unless the other text moves with it.
     */
    val supTgT = T("10 AM to 2 AM", "من 10 الصبح لـ 2 بالليل")
    val supBotT = T("2 AM to 10 AM", "من 2 بالليل لـ 10 الصبح")
    val callN = T("Call", "اتصل")
    val tgBtn = T("Message us on Telegram", "كلّمنا على تليجرام")
    val faq = T("Questions", "أسئلة بتتسأل كتير")

    /* Shell */
    val mainNav = T("Main", "القائمة")

    /* Calendar picker */
    val pickRange = T("Choose a period", "اختار الفترة")
    val prevMonth = T("Previous month", "الشهر اللي قبله")
    val nextMonth = T("Next month", "الشهر اللي بعده")
    /**
     * Describes a two-tap choice, first day then last day, so any change to how the period is
     * picked has to be matched in this text.
     */
    val calHint = T("Tap the first day, then the last day", "دوس على أول يوم وبعدين آخر يوم")
    val cancel = T("Cancel", "إلغاء")
    /**
     * Despite the name apply, the text reads "Show usage", so it fits only where the chosen period
     * leads to the usage view.
     */
    val apply = T("Show usage", "اعرض الاستهلاك")
    val close = T("Close", "قفل")
}
