// Stand-in for the Integration Server's com.wm.data.BasicIDataCodable: an object whose state reads and writes as an IData.
package com.wm.data;

import com.wm.util.coder.IDataCodable;

public interface BasicIDataCodable extends IDataCodable {
}
