/*
 * Checks that cloud sync data is an int matrix with six columns.
 */
package com.baidu.bdreader.helper;

public class BDReaderCloudSyncHelper {

    /**
     * 判断云同步返回的数据是否为6列的二维数组
     *
     * @param cloudSyncCurve 云同步返回的数据
     * @return 如果不是6列的二维数组，返回null
     */
    public static int[][] toSixColumnMatrix(Object cloudSyncCurve) {
        int[][] matrix = null;
        // A non-int[][] object throws ClassCastException, and null passes the cast but fails on
        // length; both are caught and give null. Only row 0 is checked, e.g. {{1,2,3,4,5,6},{1,2}}
        // is accepted.
        try {
            matrix = (int[][]) cloudSyncCurve;
            if (matrix.length == 0 || matrix[0] == null || matrix[0].length != 6) {
                matrix = null;
            }
        } catch (Exception ignore) {
        }

        return matrix;
    }

}
