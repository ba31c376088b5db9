// Stand-in for the DRM SDK's rights info: the stand-in core's licences carry no time, interval or count constraint.
package com.brivolor.drmdlc.api;

import java.util.Date;

public class DxRightsInfo implements IDxRightsInfo {
	private final DxRightsObject rights;

	public DxRightsInfo(DxRightsObject rights) {
		this.rights = rights;
	}

	public RightsStatus getStatus() {
		return RightsStatus.VALID;
	}

	public boolean hasTimeConstraint() {
		return false;
	}

	public Date getStartTime() {
		return null;
	}

	public Date getEndTime() {
		return null;
	}

	public boolean hasIntervalConstraint() {
		return false;
	}

	public long getIntervalPeriodInSeconds() {
		return 0;
	}

	public boolean hasCountConstraint() {
		return false;
	}

	public long getInitialCount() {
		return 0;
	}

	public long getCountLeft() {
		return 0;
	}
}
