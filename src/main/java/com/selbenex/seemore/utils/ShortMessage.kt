/*
 * Supplies a fixed set of short, casual Chinese chat lines as a plain list of strings. The one
 * method builds the list from literals in source order and keeps no state between calls, so each
 * caller gets its own independent list that it may shuffle, filter or modify without affecting
 * anyone else.
 */
package com.selbenex.seemore.utils

object ShortMessage {

    /**
     * Allocates and fills a new ArrayList on every call instead of caching one. Repeated callers
     * pay the construction cost each time but never see another caller's edits. The returned order
     * always matches the order of the add calls below, which matters to anyone picking entries by
     * index.
     */
    fun getShortMessage(): ArrayList<String> {
        val data = ArrayList<String>()
        data.add("能够匹配到你几乎花光了我所有的运气")
        data.add("你好,你就是国家给我分配的对象吗?")
        data.add("承蒙你喜欢,够我欢喜好几年")
        data.add("元旦快乐!")
        data.add("新年快乐!")
        data.add("happy new year!")
        data.add("你快提问嘛，可把我急坏啦~")
        data.add("我有点事需要处理一下,下次再聊哦")
        data.add("我现在有点事儿离开下，待会儿找你，等我哟~")
        data.add("没关系,我可以等你回来")
        data.add("晚安,明天我还在")
        data.add("我回来啦，你还在吗？")
        data.add("你的小可爱突然出现")
        data.add("幸好思念无声,怕你震耳欲聋")
        data.add("元旦要送我礼物吗,没有的话我等会再来问一下")
        data.add("我们开启私语吧,了解下我这个有趣的灵魂")
        data.add("来开启解密吧,让我看下你美丽的皮囊")
        data.add("该你提问啦,小拳拳锤你")
        data.add("我在等你回答哦~期待的搓搓手")
        data.add("其实我本人比这些问题更有趣，你愿意开启私语跟我聊天吗？")
        data.add("我是个外星人，开启解密，给你我的飞船!")
        data.add("还在吗?再不出现,我穿越过来找你啦~")
        data.add("你的问题太。。。了人家会含羞嘛")
        data.add("困了，我睡了，送礼物之外的事不要叫我")
        data.add("我的心上人咋还不回我消息")
        data.add("为什么不回我？你是网红吗？")
        data.add("你不理我的时候，总感觉你在给我送礼物")
        data.add("我可真是个小机灵鬼")
        data.add("你戏一定要这么多吗")
        data.add("能不能别伤我的心,那里面住的是你")
        data.add("想约你共进晚餐~")
        data.add("你今天有点怪哦，怪可爱的")
        data.add("网络一线牵,珍惜这段缘")
        data.add("我这双眼已经看透太多")
        data.add("友谊的小床已经铺好了，有机会一起睡觉")
        data.add("在吗？出来喝酒，带上身份证")
        data.add("现在男的都鬼精鬼精的，不好撩")
        data.add("大家都是成年人，说话放肆一点")
        data.add("我要下车，这不是去幼儿园的车")
        data.add("你不要脸的样子真可爱")
        data.add("我可达鸭有一句MMP现在就要讲")
        data.add("我采花大盗今天就要糟蹋了你")
        data.add("我这么可爱，你喜欢我吧！")
        data.add("摔倒了，要亲亲才能起来")
        data.add("我超爱你的")
        data.add("我不信，除非你亲我一下")
        data.add("你完了，你妈让你嫁给我")
        data.add("憋说话，吻我")
        data.add("你偷了一个少女的心")
        data.add("你不要在散发魅力了，你这个浑身充满魅力的家伙")
        data.add("建议你立刻开始撩我")
        data.add("要亲亲要抱抱要举高高才行呢！")
        data.add("我起床了，你快亲我")
        data.add("在干吗，有点想你")
        data.add("得找个理由娶了这个女人")
        data.add("想你，脑子里都是你")
        data.add("我偏无理取闹，除非先生抱抱")
        data.add("糟了！是心动的感觉")
        data.add("处对象吗？重在参与")
        data.add("掌声送给最棒的你")
        data.add("都是九年义务教育，你怎么又偷偷补课")
        data.add("我的内心毫无波动，甚至还想笑")
        data.add("可这跟我帅有什么关系呢")
        data.add("你要上天吗")
        data.add("你算哪块小饼干")
        data.add("我jio得阔以")
        data.add("啧，年纪轻轻怎么是个傻子")
        data.add("我想要和你天下第一好了")
        data.add("哼，本宝宝不想理你")
        data.add("我小猫咪今天就要跟你拼了")
        data.add("我怎么控制不住我寄几")
        data.add("你是魔鬼吗?")
        data.add("想成为你的暖宝宝,天冷的时候帮你暖暖手,心冷的时候帮你暖暖心")
        data.add("遇见我是不是恋爱的小火花又被点着了?")
        data.add("像你这样的人不适合出现在这里，只适合出现在我心里")
        data.add("昨晚我做了一个梦 ，和你的春秋大梦")
        data.add("一直觉得我活着是个错觉直到我遇见了你")

        // The list is never empty, so picking a random index in 0 until size is always valid.
        return data

    }


}
