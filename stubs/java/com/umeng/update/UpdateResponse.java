// Stand-in for the Umeng update SDK's update answer (the stand-in never finds an update).
package com.umeng.update;

public class UpdateResponse {
}
