// Stand-in for the Integration Server's com.wm.data.IDataPortable: marks a value that the IS coders can carry in an IData.
package com.wm.data;

public interface IDataPortable {
}
