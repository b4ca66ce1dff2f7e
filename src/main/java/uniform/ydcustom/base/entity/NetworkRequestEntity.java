/*
 * Serializable request holder: a URI string, a body string and a string-to-string body map.
 */
package uniform.ydcustom.base.entity;

import java.io.Serializable;
import java.util.HashMap;

public class NetworkRequestEntity implements Serializable {
    
    public String pmUri;
    
    public String pmBody;
    
    public HashMap<String, String> mBodyMap;
}
