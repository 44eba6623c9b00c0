// Part of the replacement backend (see WalletServer.kt): the one in-memory store that all of its
// handlers share. Access is serialised by the server (synchronized on the store).
package server

import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.serialization.json.JsonObject

class Account(val id: Int, val externalId: String) {
    var countryCode: String? = null
    var phoneNumber: String? = null
    var email: String? = null
    var name: String? = null
    /** Set while a sign-up waits for the merchant's review; such an account can't sign in yet. */
    var pendingReview = false
    val details = mutableMapOf<String, String>()
}

/** One issued OTP: the app gets the secret, the user gets the code (printed as the SMS gateway's log). */
class OtpSession(val secret: String, val identity: String, val code: String, val deviceId: String, val isNewUser: Boolean) {
    var wrongAttempts = 0
    var used = false
    val expiresAt: Long = System.currentTimeMillis() + 5 * 60 * 1000
}

class Program(val id: Int, val name: String, val pointName: String) {
    /** "garmeVio" for a dynamic-reward program; the app shows the type beside each card's number. */
    var type = "membership"
    /** Set for programs anyone may join through the open-membership form. */
    var openCategory: Category? = null
    var description = ""
    /** The program's loyalty levels, lowest first; empty for a program without levels. */
    var levels: List<LevelTier> = emptyList()
    /** The fields a card's owner fills in to register as the program's customer; none: no form. */
    var registrationFields: List<FormField> = emptyList()
    /** Without a registration form: the customer data (name, email, phone, birthday, ...) its card's owner must give. */
    var customerRules: List<String> = listOf("name")
    /** The balances its cards hold besides its points (bonus points, say), each worth one of its points. */
    var otherBalances: List<String> = emptyList()
}

/** A field of a program's registration form; type is the app's field type (Text, Radio, Star, ...). */
class FormField(val name: String, val type: String, val label: String, val isRequired: Boolean = false, val options: List<String> = emptyList())

/** A place in the country / province / city / suburb / area tree. */
/** A country, province, city, suburb or area; code is a country's ISO code or an area's postcode. */
class Region(val id: Int, val name: String, val parent: Region?, val code: String? = null)
/** A place of the map directory that the Places stand-in searches. */
class MapPlace(val id: String, val name: String, val address: String, val latitude: Double, val longitude: Double)

/** A card in an account's wallet; its id is the wallet id the app moves between groups or removes. */
class Card(val id: Int, val number: String, val program: Program, var pin: String) {
    var ownerId: Int? = null
    var nickname: String? = null
    var status = "inactive"
    var group = "default"
    /** Put in a wallet and not opened by its owner yet; the wallet list opens such a card once. */
    var isNew = false
    var balance = 0.0
    /** What it holds of its program's other balances, by name. */
    val balances = mutableMapOf<String, Double>()
    /** The end of the card's validity, if it has one; past it the card is expired. */
    var expiresAt: Instant? = null
    var referredBy: Int? = null
    /** The distributor whose cashiers serve the card; null: the merchant's own cashiers only. */
    var distributorId: Int? = null
    /** The number the card was first issued under, when it was reissued under this one (its alias). */
    var originalNumber: String? = null
    /** Account id -> the one-time token its card lookup handed out. */
    val activationTokens = mutableMapOf<Int, String>()
    /** The registered customer form (name, email, phone, ...), once sent. */
    var customer: Map<String, String>? = null
    val referralCode: String = "R%05d".format(id)
    val createdAt: String = timestamp()
}

/** A survey perk of a program: answering every question once per card earns its reward. */
class Perk(val id: Int, val program: Program, val category: Category, val name: String, val questions: List<Question>) {
    var rewardPoints = 0.0
    var rewardVoucher: String? = null
    /** Card id -> the voucher it got, or null for points. */
    val claims = mutableMapOf<Int, Voucher?>()
    // perks
    var description = ""
    /** Answered again and again, each answer reviewed by the merchant before it earns. */
    var recurring = false
    /** A card referral: its one question takes a friend's phone number, who gets the invitation by SMS. */
    var referral = false
    /** The loyalty levels that may take it; none: every level. */
    var levelIds: List<Int> = emptyList()
    /** "Normal" (taken with Continue) or "Promotion" (shown, and shared with its image). */
    var type = "Normal"
    var imageUrl: String? = null
    var expiresAt: Instant? = null
}

/** An answer to a recurring perk: "pending" until the merchant approves or rejects it, giving the reason. */
class PerkAnswer(val id: Int, val perk: Perk, val card: Card, val question: String, val answer: String) {
    var status = "pending"
    var reason: String? = null
}

/**
 * A question with its choices; with none it takes any non-blank text. type is the app's answer
 * kind; a "video" question names the video to watch.
 */
class Question(val id: Int, val text: String, val options: List<String>, val type: String = if (options.isEmpty()) "text" else "radio", val videoId: String? = null) {
    fun accepts(answer: String) = answer.isNotBlank() && (options.isEmpty() || answer in options)
}

/** An e-voucher (egift) in an account's wallet; shares the wallet id space with cards. */
class Voucher(val id: Int, val number: String, val title: String, val card: Card) {
    val egiftId = "EG${card.program.id}"
    var status = "activated"
    var group = "default"
    var removed = false
    var redeemedAt: String? = null
    var redeemedAtStore: Int? = null
    /** The voucher's terms and conditions, as HTML; blank when it has none. */
    var terms = ""
    /** A partner's voucher is used on the partner's site, which reports the use back; null: used at a cashier. */
    var partnerUrl: String? = null
    /** A partner's voucher that may be spent on the card's own ordering too (its shop or delivery page). */
    var isShoppable = false
    val createdAt: String = timestamp()
    val expiryDate: String = appDate(Instant.now().plusSeconds(90L * 24 * 3600))
}

/** A mission of a program: its tasks are question sets; finishing all of them earns the points. */
class Mission(val id: Int, val program: Program, val name: String, val rewardPoints: Double, val tasks: List<MissionTask>,
    val description: String = "") {
    val startAt: Instant = Instant.now().minusSeconds(24 * 3600)
    var endAt: Instant = Instant.now().plusSeconds(30L * 24 * 3600)
}

/** A task's answers are approved at once, or, when it needs approval, wait for the merchant's review. */
class MissionTask(val id: Int, val name: String, val questions: List<Question>, val rewardPoints: Double = 0.0,
    val needApproval: Boolean = false)

/**
 * A card's run at a mission: task id -> the answers it submitted (question id -> answer), and each
 * submitted task's status (pending, approved, rejected) with the reason of a rejection.
 */
class MemberMission(val id: Int, val card: Card, val mission: Mission) {
    val submissions = mutableMapOf<Int, Map<Int, String>>()
    val statuses = mutableMapOf<Int, String>()
    val reasons = mutableMapOf<Int, String>()
    val completed get() = mission.tasks.all { statuses[it.id] == "approved" }
}

class Category(val id: Int, val name: String)

/** A catalog item bought with a card's points; "egift" items arrive as e-vouchers. */
class CatalogItem(val id: Int, val program: Program, val category: Category, val name: String, val type: String, val price: Double, var stock: Int) {
    // evitem: an e-voucher's overview and terms (HTML)
    var description: String? = null
    var tnc: String? = null
    // exchange: a point-exchange item's rule
    var exchange: ExchangeRule? = null
    // digital: the provider a phone credit item tops up
    var providerName: String? = null
    /** The outlets whose Shop sells it; none: a reward, redeemed in the Redeem catalog. */
    var shops: Set<Int> = emptySet()
    /** Its photos, as keys of the server's object store. */
    var images: List<String> = emptyList()
}

/** A line of an order; its [price] is its variant's where the variant has one. */
class OrderLine(val item: CatalogItem, val quantity: Int, val price: Double = item.price, val variant: ItemVariant? = null) {
    /** Takes the line's quantity off the item's stock and its variant's. */
    fun takeStock() {
        item.stock -= quantity
        variant?.let { it.stock -= quantity }
    }
}

/** An instant as the app's dates read it, always with milliseconds ("2024-05-01T10:15:30.000Z"). */
fun appDate(at: Instant): String = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX").withZone(ZoneOffset.UTC).format(at)

/** Now, to the millisecond, as the app's dates read it ("2024-05-01T10:15:30.123Z"). */
fun timestamp(): String = appDate(Instant.now())

class Order(val id: Int, val account: Account, val card: Card, val lines: List<OrderLine>, val transaction: Transaction) {
    val orderNo = "ORD%08d".format(id)
    val createdAt: String = timestamp()
    val vouchers = mutableListOf<Voucher>()
    // checkout: "pending" until an outside payment's page is paid; the methods that paid, with their amounts
    var status = "completed"
    val payments = mutableListOf<Pair<String, Double>>()
    var paymentUrl: String? = null
    /** The number a digital line (phone credit, data, a PLN token, an e-wallet top-up) goes to. */
    var recipientPhone: String? = null
    /** What a checkout added to the lines (shipping by its method, the program's fees) and took off them (a voucher). */
    var shippingFee: Double? = null
    var shippingMethod: String? = null
    var fees = 0.0
    var discount = 0.0
    /** A point exchange's partner account (member number or phone) and the partner points it gets once the order is paid. */
    var partnerCredit: Pair<String, Double>? = null
    /** The card's balance that paid, by name (its points when null). */
    var balance: String? = null
}

/** A merchant outlet; its cashier code is what staff give for redemptions. */
class Outlet(val id: Int, val name: String, val address: String, val latitude: Double, val longitude: Double, val cashierCode: String, val program: Program? = null)

class Transaction(val id: Int, val card: Card, val type: String, val name: String, val point: Double) {
    val trxNo = "TRX%08d".format(id)
    val createdAt: String = timestamp()
    /** The user's store rating, 1 to 5; 0 while unrated. */
    var rating = 0
}

class Notification(val id: Int, val accountId: Int, val title: String, val body: String, val link: String?) {
    var read = false
    val createdAt: Instant = Instant.now()
}

class Store {
    private val random = SecureRandom()
    private var nextId = 1
    fun newId() = nextId++

    val merchantId = 1
    /** The merchant's country code; an Indonesian ("ID") merchant's buy-back pays to a bank picked from [banks], less the transfer charge. */
    var merchantCountry: String? = null
    /** The merchant's currency: as its amounts show it, its ISO code, and its decimal places. */
    var currency = "Rp"
    var currencyCode = "IDR"
    var currencyDecimal = 0
    val defaultLogin: String = System.getProperty("wallet.defaultLogin") ?: "phone"
    /** Where new users sign up when the merchant takes sign-ups on its web form; null: in the app. */
    var registerUrl: String? = System.getProperty("wallet.registerUrl")

    val accounts = mutableListOf<Account>()
    val tokens = mutableMapOf<String, Int>()
    val otps = mutableMapOf<String, OtpSession>()
    /** Request times per identity, for the OTP rate limit. */
    val otpRequests = mutableMapOf<String, MutableList<Long>>()
    /** Device id or client address -> locked until (ms). */
    val lockedUntil = mutableMapOf<String, Long>()
    val programs = mutableListOf<Program>()
    val cards = mutableListOf<Card>()
    val notifications = mutableListOf<Notification>()
    /** Notification preferences: preference id -> channel (email, push, sms) -> frequency. */
    val notificationPrefs = mutableMapOf<Int, MutableMap<String, String>>()
    val perks = mutableListOf<Perk>()
    val vouchers = mutableListOf<Voucher>()
    val outlets = mutableListOf<Outlet>()
    val transactions = mutableListOf<Transaction>()
    val missions = mutableListOf<Mission>()
    val items = mutableListOf<CatalogItem>()
    val regions = mutableListOf<Region>()
    val places = mutableListOf<MapPlace>()
    /** Shipping addresses as the app sent them, with their id and owner. */
    val addresses = mutableMapOf<Int, Pair<Int, JsonObject>>()
    val pages = mapOf(
        "terms" to "<h1>Terms</h1><p>Points are earned on receipts and missions and expire after a year. Vouchers are valid until their expiry date.</p>",
        "privacy" to "<h1>Privacy</h1><p>We keep your phone number, e-mail and card activity to run your wallet, and share them with no one.</p>",
    )
    val orders = mutableListOf<Order>()
    val memberMissions = mutableListOf<MemberMission>()
    /** Objects of the AWS stand-in, "bucket/key" -> bytes. */
    val objects = mutableMapOf<String, ByteArray>()

    init {
        // The merchant's own loyalty program, and the physical cards it has printed but nobody
        // has activated yet (number and PIN are on the card).
        val program = Program(newId(), "Rewards", "Points").also { programs += it }
        repeat(5) { issueCard(program) }
        program.levels = listOf(LevelTier(newId(), "Silver", 0.0, null, "#9E9E9E"), LevelTier(newId(), "Gold", 500.0, 400.0, "#FFB300"),
            LevelTier(newId(), "Platinum", 1500.0, 1200.0, "#546E7A"))
        program.registrationFields = listOf(FormField("name", "Text", "Full name", isRequired = true), FormField("email", "Email", "E-mail"),
            FormField("birthday", "DatePicker", "Birthday"), FormField("drink", "Radio", "Favourite drink", true, listOf("Tea", "Coffee", "Juice")),
            FormField("visits", "Checkbox", "When do you visit?", options = listOf("Morning", "Evening")),
            FormField("service", "Star", "How do you rate our service?", options = listOf("1", "2", "3", "4", "5")),
            FormField("receipt", "TakePhoto", "Photo of a receipt"))
        val survey = Category(newId(), "Survey")
        val taste = listOf(Question(1, "What do you drink most?", listOf("Tea", "Coffee", "Juice")), Question(2, "When?", listOf("Morning", "Afternoon", "Evening")))
        perks += Perk(newId(), program, survey, "Tell us your taste", taste).apply { rewardPoints = 50.0 }
        perks += Perk(newId(), program, survey, "Rate your last visit", listOf(Question(1, "How was it?", listOf("1", "2", "3", "4", "5"))))
            .apply { rewardVoucher = "Free drink" }
        missions += Mission(newId(), program, "Visit and share", 100.0, listOf(
            MissionTask(1, "Visit a store", listOf(Question(1, "Which store did you visit?", listOf("Central Store", "Harbour Store"))), 20.0),
            MissionTask(2, "Share your favourite", listOf(Question(1, "Your favourite product", emptyList())), 10.0, needApproval = true),
        ), "Visit one of our stores and tell us what you like most.")
        val voucherShelf = Category(newId(), "Vouchers")
        items += CatalogItem(newId(), program, voucherShelf, "Coffee voucher", "egift", 80.0, 100)
        items += CatalogItem(newId(), program, voucherShelf, "Lunch voucher", "egift", 250.0, 20)
        items += CatalogItem(newId(), program, Category(newId(), "Merchandise"), "Tote bag", "item", 400.0, 5)
        programs += Program(newId(), "Coffee Club", "Beans").apply {
            openCategory = Category(newId(), "Food & Drink")
            description = "Collect beans with every cup and swap them for free drinks."
            customerRules = listOf("name", "email")
        }
        val country = Region(newId(), "Indonesia", null, "ID")
        val province = Region(newId(), "DKI Jakarta", country)
        val city = Region(newId(), "Jakarta Selatan", province)
        val suburb = Region(newId(), "Kebayoran Baru", city)
        val westJava = Region(newId(), "Jawa Barat", country)
        regions += listOf(country, province, city, suburb, Region(newId(), "Senayan", suburb, "10270"), westJava, Region(newId(), "Bandung", westJava))
        places += MapPlace("place-${newId()}", "Senayan City", "Jl. Asia Afrika No.19, Senayan, Jakarta Selatan", -6.2273, 106.7974)
        places += MapPlace("place-${newId()}", "Plaza Senayan", "Jl. Asia Afrika No.8, Senayan, Jakarta Selatan", -6.2254, 106.7995)
        places += MapPlace("place-${newId()}", "Gedung Sate", "Jl. Diponegoro No.22, Bandung", -6.9025, 107.6188)
        outlets += Outlet(newId(), "Central Store", "1 Main Street", -6.2000, 106.8166, "CASHIER01", program)
        outlets += Outlet(newId(), "Harbour Store", "8 Harbour Road", -6.1100, 106.8800, "CASHIER02", program)
    }

    /** Adds points to (or, negative, takes them from) a card's points or its other [balance], as a transaction. */
    fun book(card: Card, type: String, name: String, point: Double, balance: String? = null): Transaction {
        val other = balance?.takeIf { it != card.program.pointName }
        if (other != null && other !in card.program.otherBalances) throw ApiError(400, "The card holds no $other", "balance_not_found")
        val held = if (other == null) card.balance else card.balances[other] ?: 0.0
        if (held + point < 0) throw ApiError(400, "Not enough points", "insufficient_balance")
        if (other == null) card.balance += point else card.balances[other] = held + point
        return Transaction(newId(), card, type, name, point).also { transactions += it }
    }

    fun issueVoucher(card: Card, title: String): Voucher {
        val id = newId()
        return Voucher(id, "EV%010d".format(id), title, card).also { vouchers += it }
    }

    fun vouchersOf(account: Account) = vouchers.filter { it.card.ownerId == account.id && !it.removed }

    /** A new card of the program; numbers carry the merchant's card code 2977. */
    fun issueCard(program: Program): Card {
        val id = newId()
        return Card(id, "2977%012d".format(id), program, "%06d".format(random.nextInt(1_000_000))).also {
            cards += it
            // What is printed on the card (or handed over with it).
            WalletServer.log("card ${it.number} issued for ${program.name}, PIN ${it.pin}")
        }
    }

    fun accountForToken(token: String): Account? = tokens[token]?.let { id -> accounts.firstOrNull { it.id == id } }

    fun findAccount(identity: String): Account? = accounts.firstOrNull { identityOf(it) == identity }

    fun identityOf(account: Account): String =
        account.email?.takeIf { account.phoneNumber == null } ?: "${account.countryCode}${account.phoneNumber}"

    fun issueToken(account: Account): String = UUID.randomUUID().toString().also { tokens[it] = account.id }

    fun otpCode(): String = "%06d".format(random.nextInt(1_000_000))

    fun secret(): String = UUID.randomUUID().toString()

    fun isLocked(key: String?): Boolean = key != null && (lockedUntil[key] ?: 0) > System.currentTimeMillis()

    fun notify(account: Account, title: String, body: String, link: String? = null) {
        notifications += Notification(newId(), account.id, title, body, link)
    }

    fun cardsOf(account: Account) = cards.filter { it.ownerId == account.id }

    /** The rewards of dynamic-reward programs, and the cards' claims of them. */
    val garmeVioRewards = mutableListOf<GarmeVioReward>()
    val rewardClaims = mutableListOf<RewardClaim>()
    /** Card id -> its subscription. */
    val subscriptions = mutableMapOf<Int, CardSubscription>()
    /** Program id -> the points its referral perk gives for each friend who joins. */
    val referralRewards = mutableMapOf<Int, Int>()
    /** What the program's referral gives, as its perk tells it. */
    fun referralReward(program: Program) = referralRewards[program.id]?.let { "$it ${program.pointName} for each friend who joins" }
    /** Program id -> the price of joining it, for open memberships that are paid subscriptions. */
    val membershipPrices = mutableMapOf<Int, Int>()
    /** Program id -> the action buttons its cards show; none leaves the buttons to the app. */
    val programMenus = mutableMapOf<Int, List<ProgramMenu>>()
    // card detail: ordering
    /** Program id -> its delivery ordering page and its food ordering page, where it has them. */
    val deliveryPages = mutableMapOf<Int, DeliveryPage>()
    val foodOrderPages = mutableMapOf<Int, String>()
    /** Program id -> the card conditions it turns on for its active cards (e.g. "isChatAllowed"). */
    val programConditions = mutableMapOf<Int, Set<String>>()
    // perks
    val perkAnswers = mutableListOf<PerkAnswer>()
    /** Card id -> the phone numbers it invited by SMS. */
    val smsInvites = mutableMapOf<Int, MutableList<String>>()
    init {
        val rewards = programs.first { it.name == "Rewards" }
        perks += Perk(newId(), rewards, Category(newId(), "Referral"), "Invite a friend", listOf(Question(1, "Your friend's phone number", emptyList(), "referral")))
            .apply { referral = true; description = "Invite friends to ${rewards.name}: each friend who joins earns you points." }
        referralRewards[rewards.id] = 50
    }
    // catalog item detail
    /** Items' variants (item id -> variants); an item without them is sold as its one variant. */
    val itemVariants = mutableMapOf<Int, List<ItemVariant>>()
    init {
        val bag = items.first { it.name == "Tote bag" }
        itemVariants[bag.id] = listOf(ItemVariant(newId(), "Red", 3, maxBuy = 2), ItemVariant(newId(), "Blue", 0))
        // Its photos, one a colour; a plain square each.
        bag.images = listOf("catalog/tote-red.png" to 0xC62828, "catalog/tote-blue.png" to 0x1565C0).map { (key, rgb) ->
            val photo = java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until 64) for (y in 0 until 64) setRGB(x, y, rgb) }
            objects[key] = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(photo, "png", it) }.toByteArray()
            key
        }
        // A donation of any amount from 10 points.
        val tree = CatalogItem(newId(), bag.program, Category(newId(), "Donation"), "Plant a tree", "donation", 20.0, 100_000).also { items += it }
        itemVariants[tree.id] = listOf(ItemVariant(newId(), "Any amount", 100_000, minAmount = 10.0))
        // The stores' own shops: both sell iced latte, the harbour also croissants.
        val (central, harbour) = outlets
        items += CatalogItem(newId(), bag.program, Category(newId(), "Drinks"), "Iced latte", "item", 35.0, 50).apply { shops = setOf(central.id, harbour.id) }
        items += CatalogItem(newId(), bag.program, Category(newId(), "Bakery"), "Butter croissant", "item", 25.0, 30).apply { shops = setOf(harbour.id) }
    }
    // catalog
    /** Outlets' opening hours (outlet id -> opens, closes); an outlet without them is always open. */
    val openHours = mutableMapOf<Int, Pair<java.time.LocalTime, java.time.LocalTime>>()
    /** Purchases made outside the app, whose points a card may claim once. */
    val externalTransactions = mutableListOf<ExternalTransaction>()

    fun ownCard(account: Account, number: String): Card =
        cardsOf(account).firstOrNull { it.number == number || it.id.toString() == number }
            ?: throw ApiError(404, "Card not found", "card_not_found")

    /** Program id -> the distributors whose stores take its cards. */
    val distributors = mutableMapOf<Int, List<Distributor>>()
    /** Distributor id -> the outlets it supplies. */
    val distributorOutlets = mutableMapOf<Int, List<Outlet>>()
    /** The programs' target missions, one per period of a cycle. */
    val targetMissions = mutableListOf<TargetMission>()

    // franchisee
    /** The franchises whose items cards' owners sell, and the shares the owners made of them. */
    val ambassadors = mutableListOf<Ambassador>()
    val ambassadorShares = mutableListOf<AmbassadorShare>()

    // mgl
    /** The lead-generation programs, the shares (platform to link) made of them and the leads they brought. */
    val leadPrograms = mutableListOf<LeadProgram>()
    val leadShares = mutableListOf<Pair<String, String>>()
    val leads = mutableListOf<Lead>()

    init {
        val program = programs.first { it.name == "Rewards" }
        distributors[program.id] = listOf(Distributor(newId(), "North Distribution", "NDC"), Distributor(newId(), "South Distribution", "SDC"))
        val (north, south) = distributors.getValue(program.id)
        distributorOutlets[north.id] = listOf(Outlet(newId(), "North Plaza Store", "12 North Avenue", -6.1500, 106.8200, "NDC01"),
            Outlet(newId(), "Hilltop Store", "3 Hill Road", -6.1300, 106.8300, "NDC02"))
        distributorOutlets[south.id] = listOf(Outlet(newId(), "South Market Store", "40 South Street", -6.3000, 106.8100, "SDC01"))
        val today = java.time.LocalDate.now(ZoneOffset.UTC)
        targetMissions += TargetMission(newId(), program, "Earn 100 ${program.pointName} this month", "monthly", periodKey("monthly", today), 100.0)
        targetMissions += TargetMission(newId(), program, "Earn 300 ${program.pointName} this quarter", "quarterly", periodKey("quarterly", today), 300.0)
        targetMissions += TargetMission(newId(), program, "Earn 1000 ${program.pointName} this year", "yearly", periodKey("yearly", today), 1000.0)
    }

    // receipts and cashier payments
    /** The receipts the merchant's cashiers printed; each code earns its points once. */
    val receipts = mutableListOf<Receipt>()
    /** Account id -> its failed receipt claims since its last success or lock. */
    val receiptFailures = mutableMapOf<Int, Int>()

    // checkout
    /** How catalog orders ship, each to its cities. */
    val shippingRates = mutableListOf<ShippingRate>()
    /** Program id -> the fees its orders carry. */
    val orderFees = mutableMapOf<Int, List<OrderFee>>()
    /** Program id -> the one address its orders ship to ({id, address, city, cityId}); the recipient is given per order. */
    val fixedAddresses = mutableMapOf<Int, JsonObject>()
    /** Program id -> the questions its checkout asks (answers of 6 characters, or none). */
    val checkoutQuestions = mutableMapOf<Int, List<String>>()
    /** Vouchers for catalog orders, which every account holds. */
    val orderVouchers = mutableListOf<OrderVoucher>()
    /** Program id -> the outside payment methods its checkout takes. */
    val externalPayments = mutableMapOf<Int, List<String>>()
    init {
        val jakarta = regions.first { it.name == "Jakarta Selatan" }.id
        val bandung = regions.first { it.name == "Bandung" }.id
        shippingRates += ShippingRate(newId(), "tada", "internal", "Regular", 20.0, 5.0, setOf(jakarta, bandung), daysFrom = 2, daysTo = 3)
        shippingRates += ShippingRate(newId(), "courier", "express", "Express", 60.0, 0.0, setOf(jakarta), hours = 6)
        externalPayments[programs.first().id] = listOf("virtual_account")
    }

    // exchange
    /** The partners' members a point exchange may credit, and each partner account's points (by member number or phone). */
    val partnerMembers = mutableListOf<PartnerMember>()
    val partnerPoints = mutableMapOf<String, Double>()

    init {
        val program = programs.first { it.name == "Rewards" }
        items += CatalogItem(newId(), program, Category(newId(), "Point Exchange"), "PartnerPay points", "point exchange", 0.0, 0)
            .apply {
                exchange = ExchangeRule("PartnerPay", "phone", 10.0, 100.0, 5000.0)
                description = "<p>PartnerPay points pay at every PartnerPay merchant.</p>"
            }
        items += CatalogItem(newId(), program, Category(newId(), "Miles"), "Garuda Miles", "point exchange", 0.0, 0)
            .apply { exchange = ExchangeRule("Garuda Miles", "member", 100.0, 100.0, 100000.0) }
        partnerMembers += PartnerMember("GA1002003", "Budi", "Budi Santoso", true)
        partnerMembers += PartnerMember("GA4005006", "Sari", "Sari Wijaya", false)
        partnerMembers += PartnerMember("GA7008009", "Dewi", "Dewi Lestari", true)
        partnerPoints["GA1002003"] = 1200.0
    }

    // membership
    /** Program id -> what a paid open membership gives its members. */
    val membershipBenefits = mutableMapOf<Int, String>()
    /** The payments of paid memberships, each opened with its form. */
    val membershipPayments = mutableListOf<MembershipPayment>()
    init {
        val coffee = programs.first { it.name == "Coffee Club" }
        val roaster = Distributor(newId(), "Coffee Club Roasters", "CCR")
        distributors[coffee.id] = listOf(roaster)
        distributorOutlets[roaster.id] = listOf(Outlet(newId(), "Kemang Roastery", "5 Kemang Raya", -6.2600, 106.8130, "CCR01"))
        val gym = Program(newId(), "Gym Pass", "Reps").apply {
            openCategory = Category(newId(), "Fitness")
            description = "Train at every club of the chain."
        }
        programs += gym
        membershipPrices[gym.id] = 150000
        membershipBenefits[gym.id] = "Unlimited classes"
    }

    // digital
    /** Program id -> the least and the most points a card sells back at once; a program without it buys none back. */
    val buybackLimits = mutableMapOf<Int, ClosedFloatingPointRange<Double>>()
    /** Program id -> the buy-back terms its cards carry. */
    val buybackTerms = mutableMapOf<Int, BuybackTerms>()
    /** The banks a buy-back pays out to. */
    val banks = listOf("Bank Central Asia", "Bank Mandiri", "Bank Negara Indonesia", "Bank Rakyat Indonesia")
    /** Account id -> the bank accounts its buy-backs paid out to, latest first. */
    val bankAccounts = mutableMapOf<Int, MutableList<BankAccount>>()
    /** The mobile providers by the first four digits of their numbers. */
    val phoneProviders = mapOf("0811" to "Telkomsel", "0812" to "Telkomsel", "0813" to "Telkomsel", "0817" to "XL", "0818" to "XL", "0857" to "Indosat", "0858" to "Indosat")
    /** (account id, "pulsa", "pln", "ewallet" or "data") -> the numbers it bought for, latest first. */
    val savedNumbers = mutableMapOf<Pair<Int, String>, MutableList<String>>()
    /** The data packages of the mobile providers. */
    val dataPackages = mutableListOf<DataPackage>()
    init {
        val rewards = programs.first { it.name == "Rewards" }
        buybackLimits[rewards.id] = 50.0..5_000.0
        buybackTerms[rewards.id] = BuybackTerms("customer", 1.0, 0.0, "Buy back")
        val credit = CatalogItem(newId(), rewards, Category(newId(), "Phone credit"), "Telkomsel credit", "pulsa", 10.0, 1000).apply { providerName = "Telkomsel" }
        val token = CatalogItem(newId(), rewards, Category(newId(), "Electricity"), "PLN token", "pln", 20.0, 1000)
        val wallet = CatalogItem(newId(), rewards, Category(newId(), "E-wallet"), "GoPay top-up", "ewallet", 50.0, 1000).apply { providerName = "GoPay" }
        items += listOf(credit, token, wallet)
        dataPackages += listOf(DataPackage(newId(), "Telkomsel", "Telkomsel 5 GB", 30.0, "<p>5 GB for 30 days.</p>"),
            DataPackage(newId(), "Telkomsel", "Telkomsel 15 GB", 70.0, "<p>15 GB for 30 days.</p>"), DataPackage(newId(), "XL", "XL 10 GB", 45.0, "<p>10 GB for 30 days.</p>"))
        itemVariants[wallet.id] = listOf(ItemVariant(newId(), "Rp 50,000", 1000, price = 50.0), ItemVariant(newId(), "Rp 100,000", 1000, price = 100.0))
        itemVariants[credit.id] = listOf(ItemVariant(newId(), "Rp 10,000", 1000, price = 10.0), ItemVariant(newId(), "Rp 25,000", 1000, price = 25.0))
        itemVariants[token.id] = listOf(ItemVariant(newId(), "Rp 20,000", 1000, price = 20.0), ItemVariant(newId(), "Rp 50,000", 1000, price = 50.0))
    }
}

/** A distributor of a program's cards. */
class Distributor(val id: Int, val name: String, val code: String)

/** A target of a program's cards for one period of a cycle: the points to hold by its end. */
class TargetMission(val id: Int, val program: Program, val title: String, val cycle: String, val period: String, val target: Double) {
    var description = ""
    var imageUrl: String? = null
    /** What reaching the target earns, as the app lists it. */
    var rewards: List<String> = emptyList()
}

/** The key of the period of a cycle that a day falls in: "2026" (yearly), "2026-Q4", "2026-12" (monthly). */
fun periodKey(cycle: String, day: java.time.LocalDate): String = when (cycle) {
    "yearly" -> "${day.year}"
    "quarterly" -> "${day.year}-Q${(day.monthValue - 1) / 3 + 1}"
    else -> "%d-%02d".format(day.year, day.monthValue)
}

/** A loyalty level of a program: the points that reach it and, above the first, the points that keep it. */
class LevelTier(val id: Int, val name: String, val requiredPoints: Double, val threshold: Double?, val color: String)

/** A reward of a dynamic-reward ("garmeVio") program. */
class GarmeVioReward(val id: Int, val program: Program, val name: String) {
    /** The smallest transaction (Rp) the reward comes with, its terms (HTML) and its last day (ISO), if any. */
    var minTransaction = 0
    var terms: String? = null
    var expiredDate: String? = null
}

/** A card's claim of a reward: on hold until it is used; its order can be handed over on the day of the claim. */
class RewardClaim(val id: Int, val card: Card, val reward: GarmeVioReward,
                  val day: java.time.LocalDate = java.time.LocalDate.now(ZoneOffset.UTC)) {
    var status = "on_hold"
    val orderNo = "PDR%08d".format(id)
    val token: String = UUID.randomUUID().toString().replace("-", "").take(16)
    val createdAt: String = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX").withZone(ZoneOffset.UTC).format(Instant.now())
}

/**
 * A paid membership's payment: "open" with its form, "pending" once the member's e-mail is sent for
 * it, "paid" on its page ({baseUrl}pay/{orderNo}), which issues [card]; or a [renewal] of a card's
 * subscription, pending from the start, whose page runs the plan one more billing period.
 */
class MembershipPayment(val id: Int, val account: Account, val program: Program, val renewal: CardSubscription? = null) {
    val orderNo = "MBR%08d".format(id)
    var status = if (renewal != null) "pending" else "open"
    var email: String? = null
    var card: Card? = null
}

/**
 * A program's delivery ordering page: an outside one ([isExternal]) opens as it is; the merchant's
 * own knows the program's members by its delivery [code] and can't be opened without it.
 * [historyUrl] lists the orders made there.
 */
class DeliveryPage(val url: String, val isExternal: Boolean = false, val code: String? = null, val historyUrl: String? = null)

/** A card's paid subscription to a plan of its program, billed every [periodCount] [period] ("day", "week", "month" or "year"). */
class CardSubscription(val id: Int, val card: Card, val name: String, val price: Int, val period: String = "month", val periodCount: Int = 1) {
    val subscriptionNo = "SUB%08d".format(id)
    var status = "active"
    /** "credit_card" once a card pays it on its own (recurring), else the way the last period was paid. */
    var paymentType = "cash"
    var cardToken: String? = null
    /** A plan that the merchant renews by itself: its owner gets no renewal, subscription or card change in the app. */
    var isRenewable = false
    /** In the app's date format, with milliseconds; the paid period ends one billing period after the start. */
    val startAt: String = MILLIS.format(Instant.now())
    var endAt: String = periodFrom(Instant.now())

    /** A paid renewal: one more billing period, from the end of the paid one (from now once that has passed). */
    fun renew() {
        status = "active"
        endAt = periodFrom(maxOf(Instant.parse(endAt), Instant.now()))
    }

    private fun periodFrom(start: Instant) =
        MILLIS.format(start.atOffset(ZoneOffset.UTC).plus(periodCount.toLong(), java.time.temporal.ChronoUnit.valueOf(period.uppercase() + "S")))

    private companion object {
        val MILLIS: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX").withZone(ZoneOffset.UTC)
    }
}

/**
 * An action button of a program's cards, placed by [key]: an in-app [action] (the app's key name,
 * e.g. "HISTORY") or a web [link] whose {{placeholders}} the app fills; [icon] is its image URL.
 */
class ProgramMenu(
    val key: Int,
    val title: String,
    val action: String? = null,
    val link: String? = null,
    val icon: String? = null,
    val isVisible: Boolean = true,
)

/**
 * A program's buy-back terms: who bears the charges ("customer" or "merchant"), what a point fetches,
 * the fee (percent) and the category its payouts are booked under.
 */
class BuybackTerms(val absorbBy: String, val chargeRate: Double, val feePct: Double, val categoryName: String)

/** A purchase made outside the app: its number and printed code earn [amount] points, once. */
class ExternalTransaction(val number: String, val code: String, val amount: Double) {
    var claimedBy: Card? = null
}
