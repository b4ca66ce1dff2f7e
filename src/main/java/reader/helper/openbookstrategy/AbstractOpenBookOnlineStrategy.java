package reader.helper.openbookstrategy;

import uniform.ydcustom.base.AbstractOpenBookBaseStrategy;

/**
 * 在线书籍打开策略
 */

abstract class AbstractOpenBookOnlineStrategy extends AbstractOpenBookBaseStrategy {
}
