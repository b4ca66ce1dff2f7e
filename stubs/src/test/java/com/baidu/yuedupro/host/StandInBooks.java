/*
 * Data set of the server stand-in (StandInServer), which stands in for the app's servers: short excerpts of
 * public-domain books (论语; Lewis Carroll, 1865; Jane Austen, 1813) and a short guide written for the stand-in.
 * Per book: free = number of free chapters (the rest are paid and never bought), strategy 1 = may be unlocked with
 * reading time, shop false = not listed in the shop (the guide, shown as the desk's "white book").
 */
package com.baidu.yuedupro.host;

/** The books the stand-in serves, as JSON. */
final class StandInBooks {
    private StandInBooks() {
    }

    static final String JSON = """
        [
         {"id":"e124b690541810a6f524ccbff121dd36a32dc4f4","title":"阅读指南","author":"编辑部","category":"指南",
          "summary":"书架、书城、阅读与听书的使用说明。","reason":"新手必读","version":1,"publish_type":"1","free":2,
          "strategy":0,"shop":false,"updated":1700000000,"chapters":[
           {"title":"书架与书城","paras":[
             "书架上是你加入的书，最近读过的排在前面。左滑一本书可以置顶或移出书架。",
             "书城按频道列出可读的书。点“换一换”会换一批你书架上还没有的书。",
             "在搜索框里输入书名或作者，可以看到联想词。"]},
           {"title":"阅读时长","paras":[
             "阅读和听书都会消耗阅读时长。签到、分享等任务可以领取时长。",
             "付费章节只能试读开头部分。部分图书可以用阅读时长解锁。"]}]},
         {"id":"7c1e4f0a9b2d3c4e5f60718293a4b5c6d7e8f901","title":"论语","author":"孔子弟子及再传弟子","category":"国学",
          "summary":"记录孔子及其弟子言行的语录体典籍。","reason":"国学经典","version":1,"publish_type":"1","free":3,
          "strategy":0,"shop":true,"updated":1700000000,"chapters":[
           {"title":"学而第一","paras":[
             "子曰：“学而时习之，不亦说乎？有朋自远方来，不亦乐乎？人不知而不愠，不亦君子乎？”",
             "有子曰：“其为人也孝弟，而好犯上者，鲜矣；不好犯上，而好作乱者，未之有也。君子务本，本立而道生。孝弟也者，其为仁之本与！”",
             "子曰：“巧言令色，鲜矣仁！”",
             "曾子曰：“吾日三省吾身：为人谋而不忠乎？与朋友交而不信乎？传不习乎？”",
             "子曰：“弟子入则孝，出则弟，谨而信，泛爱众，而亲仁。行有余力，则以学文。”"]},
           {"title":"为政第二","paras":[
             "子曰：“为政以德，譬如北辰，居其所而众星共之。”",
             "子曰：“《诗》三百，一言以蔽之，曰：‘思无邪’。”",
             "子曰：“吾十有五而志于学，三十而立，四十而不惑，五十而知天命，六十而耳顺，七十而从心所欲，不逾矩。”",
             "子曰：“温故而知新，可以为师矣。”",
             "子曰：“学而不思则罔，思而不学则殆。”"]},
           {"title":"八佾第三","paras":[
             "孔子谓季氏：“八佾舞于庭，是可忍也，孰不可忍也？”",
             "子曰：“人而不仁，如礼何？人而不仁，如乐何？”",
             "子曰：“君子无所争。必也射乎！揖让而升，下而饮。其争也君子。”",
             "子谓《韶》：“尽美矣，又尽善也。”谓《武》：“尽美矣，未尽善也。”"]}]},
         {"id":"3a5b7c9d1e2f40516273849506a7b8c9d0e1f2a3","title":"Alice's Adventures in Wonderland","author":"Lewis Carroll",
          "category":"童话","summary":"A girl follows a White Rabbit down a rabbit-hole.","reason":"英文童话","version":1,
          "publish_type":"2","free":1,"strategy":0,"shop":true,"updated":1700000000,"chapters":[
           {"title":"Chapter I. Down the Rabbit-Hole","paras":[
             "Alice was beginning to get very tired of sitting by her sister on the bank, and of having nothing to do: once or twice she had peeped into the book her sister was reading, but it had no pictures or conversations in it, 'and what is the use of a book,' thought Alice 'without pictures or conversations?'",
             "So she was considering in her own mind (as well as she could, for the hot day made her feel very sleepy and stupid), whether the pleasure of making a daisy-chain would be worth the trouble of getting up and picking the daisies, when suddenly a White Rabbit with pink eyes ran close by her.",
             "There was nothing so very remarkable in that; nor did Alice think it so very much out of the way to hear the Rabbit say to itself, 'Oh dear! Oh dear! I shall be late!' But when the Rabbit actually took a watch out of its waistcoat-pocket, and looked at it, and then hurried on, Alice started to her feet, and ran across the field after it, just in time to see it pop down a large rabbit-hole under the hedge.",
             "In another moment down went Alice after it, never once considering how in the world she was to get out again."]},
           {"title":"Chapter II. The Pool of Tears","paras":[
             "'Curiouser and curiouser!' cried Alice (she was so much surprised, that for the moment she quite forgot how to speak good English); 'now I'm opening out like the largest telescope that ever was! Good-bye, feet!'",
             "Just then her head struck against the roof of the hall: in fact she was now more than nine feet high, and she at once took up the little golden key and hurried off to the garden door.",
             "Poor Alice! It was as much as she could do, lying down on one side, to look through into the garden with one eye; but to get through was more hopeless than ever: she sat down and began to cry again."]},
           {"title":"Chapter III. A Caucus-Race and a Long Tale","paras":[
             "They were indeed a queer-looking party that assembled on the bank—the birds with draggled feathers, the animals with their fur clinging close to them, and all dripping wet, cross, and uncomfortable.",
             "The first question of course was, how to get dry again: they had a consultation about this, and after a few minutes it seemed quite natural to Alice to find herself talking familiarly with them, as if she had known them all her life.",
             "At last the Mouse, who seemed to be a person of authority among them, called out, 'Sit down, all of you, and listen to me! I'll soon make you dry enough!'"]}]},
         {"id":"9f8e7d6c5b4a39281706f5e4d3c2b1a098765432","title":"Pride and Prejudice","author":"Jane Austen","category":"名著",
          "summary":"The Bennet family meets their new neighbour, Mr. Bingley.","reason":"英国名著","version":2,
          "publish_type":"2","free":1,"strategy":1,"shop":true,"updated":1700003600,"chapters":[
           {"title":"Chapter 1","paras":[
             "It is a truth universally acknowledged, that a single man in possession of a good fortune, must be in want of a wife.",
             "However little known the feelings or views of such a man may be on his first entering a neighbourhood, this truth is so well fixed in the minds of the surrounding families, that he is considered the rightful property of some one or other of their daughters.",
             "'My dear Mr. Bennet,' said his lady to him one day, 'have you heard that Netherfield Park is let at last?'",
             "Mr. Bennet replied that he had not."]},
           {"title":"Chapter 2","paras":[
             "Mr. Bennet was among the earliest of those who waited on Mr. Bingley. He had always intended to visit him, though to the last always assuring his wife that he should not go; and till the evening after the visit was paid she had no knowledge of it.",
             "Observing his second daughter employed in trimming a hat, he suddenly addressed her with, 'I hope Mr. Bingley will like it, Lizzy.'",
             "'We are not in a way to know what Mr. Bingley likes,' said her mother resentfully, 'since we are not to visit.'"]},
           {"title":"Chapter 3","paras":[
             "Not all that Mrs. Bennet, however, with the assistance of her five daughters, could ask on the subject, was sufficient to draw from her husband any satisfactory description of Mr. Bingley.",
             "Mr. Bingley was good-looking and gentlemanlike; he had a pleasant countenance, and easy, unaffected manners.",
             "'She is tolerable, but not handsome enough to tempt me; I am in no humour at present to give consequence to young ladies who are slighted by other men.'"]}]}
        ]
        """;
}
