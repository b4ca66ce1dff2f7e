package uniform.ydcustom.utils.manager;

/**
 * 管理类的基类
 */

public abstract class BaseManager {
    /**
     * 回调监听
     */
    public interface IBaseListener {
    }

}
