package reader.recbook;

import com.alibaba.fastjson.annotation.JSONField;

import service.net.model.BaseModel;

/**
 * Desc: 阅读时间数据
 */
public class ReadBookInfo extends BaseModel<ReadBookInfo> {
    //用户阅读时间
    @JSONField(name = "duration")
    public int duration;
    //用户排行榜排名
    @JSONField(name = "rank_num")
    public int rankNum;
}
