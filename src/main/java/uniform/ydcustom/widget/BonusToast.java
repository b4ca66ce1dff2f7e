/*
 * Toast subclass holding a bonus-type enum whose constants each carry a display unit string; its
 * constructor passes a null context to Toast.
 */
package uniform.ydcustom.widget;

import android.widget.Toast;

public class BonusToast extends Toast {

    public enum BonusType {
        BONUS_CASH("元"), BOUNS_COIN("金币");

        private String des;

        BonusType(String des) {
            this.des = des;
        }

        public String getDes() {
            return des;
        }
    }

    protected BonusToast() {
        super(null);
    }
}
