/*
 * Holds the game's scripted radio exchanges as fixed string arrays, one array per story beat, from
 * the opening briefing through the finale and three failure messages. Each entry packs a speaker
 * index and a line of text around a single '#', and entries run in spoken order, so a reader walks
 * an array from index 0 upward. The arrays are static, package-private and not final, so any class
 * in the package shares them and could replace them.
 */
package AT3D;

/**
 * 对话脚本数据类
 * 对话格式：角色索引#对话文本
 * 角色索引：0=沙杰, 1=师长
 */
class DialogueScript {

    /**
     * Opening order. Its first entry "1#沙杰！" splits into speaker 1 and the text 沙杰！, and no text
     * in this class contains a second '#'.
     */
    static String[] missionBriefing = {
            "1#沙杰！",
            "0#到！",
            "1#刚刚接到绝密情报，恐怖分子正在阴谋策划闹市爆炸袭击。现在我命令你，立即突袭该敌人营地，与地面的特勤一号配合，消灭敌人！",
            "0#是，坚决完成任务！特勤一号，怎么又是那个扮酷的木头啊？",
            "1#少罗嗦。任务高度机密，由我直接指挥。马上行动！",
            "0#是！"
    };

    /**
     * Debrief after the camp is destroyed, ending with the order to chase the fleeing leader.
     */
    static String[] campDestroyed = {
            "0#报告首长，行动结束，摧毁敌人老巢，没有漏网！请指示下一步行动！",
            "1#好，不愧是我的王牌队员！",
            "0#首长过奖了，没有特勤一号那个酷木头，我才打不光地面上那些蚂蚁一样的小喽罗哩。回去赏我根好烟就行，嘻嘻。",
            "1#油嘴滑舌！卫星侦察发现，匪首在你行动前十五分钟逃离了营地，正在朝边境移动，准备越境。现在命令你：追击并消灭逃敌！"
    };

    /**
     * Three-line exchange before the pursuit, with speakers alternating 0, 1, 0.
     */
    static String[] pursuitOrder = {
            "0#师长，我还有多长时间？",
            "1#敌人已接近边境，你没有时间返回基地加油和维护，必须马上出发才可能追上。有没有困难？",
            "0#首长放心！"
    };

    /**
     * Debrief after the pursuit, seven lines ending with speaker 0.
     */
    static String[] pursuitComplete = {
            "0#报告首长，一辆不留，全部干掉了！",
            "1#好样的，让他们溜出境可就不好办了。飞机情况怎么样？",
            "0#够呛，这些混球火力生猛得很！他们后台老板真舍得血本！",
            "1#好了，别罗嗦，下次让你去对付他们老板！",
            "0#是！师长，你金口玉言可不能反悔，嘻嘻。",
            "1#接应地面上的特勤一号，赶快把你们两人自己给我弄回来再说！",
            "0#是！唉，那个三棍子打不出个屁的酷木头，可真不是什么旅途好伴侣……"
    };

    /**
     * The half-fuel return rule stated here is spoken text only; nothing in this class enforces
     * it.
     */
    static String[] crossBorderBriefing = {
            "0#师长，是不是又要上好菜啦？",
            "1#鬼精灵！上次答应你的事情，我也不赖皮，这次兑现给你。",
            "0#哇，真的？他们后台老板的人潜入我们国境了吗？",
            "1#入境？给他们十个豹子胆也不敢！不过他们不来，我们去！",
            "0#秘密越境？打掉恐怖分子的训练基地？",
            "1#已取得友善邻国的同意。本次行动航程太远，必须保留一半油量才能保证安全返航，否则视为任务失败，清楚没有？",
            "0#师长放心！"
    };

    /**
     * Debrief after the training base, sending the pilot to meet the ground partner.
     */
    static String[] trainingBaseCleared = {
            "0#报告师长，任务完成！",
            "1#有没有发现重要目标？",
            "0#龟儿子们打得有点儿意思，不过没发现什么好东西。",
            "1#看来是狡兔三窟！把基地打掉也够他们受的了。",
            "0#特勤一号的情况怎么样？",
            "1#他有重大收获，缴获了敌人一套电子设备。他的行动地点距你十五分钟路程，你立即前去接应他！",
            "0#是！"
    };

    /**
     * The treetop-height flying order appears only as dialogue; no code here holds a flight limit.
     */
    static String[] hiddenBaseBriefing = {
            "0#师长，不是说好消息和坏消息各有一个吗？",
            "1#好消息是，我们有个意外的收获，邻国的二号恐怖分子也在你的上次行动中被打死了！因此我们可以从该国军事基地获得临时补给。",
            "0#坏消息呢？",
            "1#你这次要攻击的隐蔽恐怖基地，有强大的电磁能力，无法对其实施导弹攻击。",
            "0#不是吧，几个破恐怖分子，就能这么先进？",
            "1#看来他们得到的支持远远超出我们的预计！必须下定决心，尽早消灭他们！",
            "0#师长放心，别忘了我是全军机炮射击冠军啊！",
            "1#特勤一号将随你一起机降，在地面配合你行动。为隐蔽接敌，你必须保持树梢高度飞行，记住了吗？",
            "0#明白！"
    };

    /**
     * Short praise exchange before the resupply.
     */
    static String[] hiddenBaseCleared = {
            "1#行啊沙杰，没让我失望！",
            "0#全仗我们的“武直十”够硬挺！真得好好谢谢那些搞军工的弟兄们啊！",
            "1#赶紧去三十五基地补给吧。",
            "0#是！"
    };

    /**
     * Reports half fuel, one missile and fifty cannon rounds; these figures are dialogue, not game
     * values.
     */
    static String[] reinforcementsAlert = {
            "0#报告师长，敌人有援兵出现，数量不明！",
            "1#报告飞机和你的状况！",
            "0#报告师长，飞机状况良好，油量还有一半，我壮得象头牛！",
            "1#报告弹药情况！",
            "0#红箭反坦克导弹一枚，机炮五十发！",
            "1#情况紧急，只能靠你自己了！节省弹药，活着给我回来！",
            "0#师长放心，摆好庆功宴等我吧，要瓶红星二锅头！告诉特勤一号，让他也活着回去，他还赖我一顿酒呢！",
            "1#我一定转告他！"
    };

    /**
     * Ends by announcing the portable nuclear weapon and the next mission.
     */
    static String[] nuclearThreat = {
            "0#呼，好险啊！我那个酷木头兄弟也真行，一枪一个，看得我直流口水！",
            "1#瞧你刚才那大大咧咧的样子，我们可都替你们捏了一大把汗！",
            "0#这不还活着吗？嘻嘻，师长，别赖我的二锅头！",
            "1#革命胜利了，有你喝酒的时候！",
            "0#师长，也该有个了结了吧？老被他们牵着鼻子，没完没了的，够气人！",
            "1#他们已经丧心病狂了。刚刚收到情报，他们弄到了枚便携核武器，准备搞一次核恐怖袭击！",
            "0#疯子，疯子，脑子怎么长的，核武器是用来玩的吗？",
            "1#立即去修整，下一个任务，彻底摧毁他们的老巢！"
    };

    /**
     * The sixty, ten and forty-five second figures are spoken text; this class keeps no timer in
     * step with them.
     */
    static String[] nuclearCountdown = {
            "0#进入攻击位置，请求指示！",
            "1#敌人核武已进入六十秒倒计时，只有在它进入十秒倒计时前摧毁它的引爆装置，才能启动它的临界保护系统，避免核爆炸！",
            "0#可否确定核武提包的具体位置？",
            "1#就在你下方某辆坦克或特勤一号前方恐怖分子身上，具体位置不明。必须摧毁所有可能目标！",
            "0#是，立即行动！",
            "1#你还有四十五秒时间，一定要阻止他们！"
    };

    /**
     * Final exchange; the last entry closes with the end marker （终）.
     */
    static String[] ending = {
            "1#沙杰，干得漂亮，我马上给你请大功！",
            "0#呼，也是够悬的！师长，你没有骗我吧，他们真有核武吗？",
            "1#你敢相信他们没有吗？",
            "0#倒也真是，人类的疯狂真是让人类无法想像！不过，嘿嘿，这下我不也成了拯救人类的大兵了吗？",
            "1#臭美吧你，赶紧接应地上的特勤一号，回来过了大家的八仙酒阵，把你自己救回去再说！",
            "0#啊……救命啊师长……不过，好歹我也拉那个酷木头来垫背，谁怕谁啊，喝就喝，哈哈哈！（终）"
    };

    /**
     * 任务失败对话 - 燃料耗尽
     */
    static String[] outOfFuel = {
            "0#报告师长，油量不足！",
            "1#任务失败了！命令你立即返航！",
            "0#是……"
    };

    /**
     * 任务失败对话 - 弹药耗尽
     */
    static String[] outOfAmmo = {
            "0#报告师长，弹药不足！",
            "1#任务失败了！命令你立即返航！",
            "0#是……"
    };

    /**
     * 任务失败对话 - 核弹爆炸
     */
    static String[] nuclearDetonation = {
            "1#未能阻止核爆炸！任务失败了！"
    };
}
