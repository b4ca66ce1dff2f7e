/*
 * Network request entity that carries an int pmOriginPn and a String pmPn.
 */
package reader.bdjson.entity;

import uniform.ydcustom.base.entity.NetworkRequestEntity;

public class BdjsonDownloadRequestEntity extends NetworkRequestEntity {

    public int pmOriginPn;

    public String pmPn;


}
