package service.ad.entity;

import java.io.Serializable;

/**
 * 专题实体类
 */
public class TopicDetailEntity implements Serializable{
    /**
     * 专题ID
     */
    public String topic_id;
}
