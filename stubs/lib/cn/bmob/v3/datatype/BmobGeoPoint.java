/*
 * Stand-in for the Bmob Android SDK (cn.bmob.v3), a backend service that no registry serves in the
 * form this tree calls: BmobGeoPoint, a location. This tree only declares a field of this type
 * (MyApplication.lastPoint) and never builds or reads one.
 */
package cn.bmob.v3.datatype;

public class BmobGeoPoint {
}
