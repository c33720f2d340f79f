/*
 * Pairs an UpTotalTaskResponse with an UpTotalIcrellinResponse under the names icrel and icrellin,
 * the same shape as TaskUpdateInfo with upload types; both stay null until set.
 */
package net.telvonix.mobile.SOA.entity.response;

public class UpTaskInfo {

    private UpTotalTaskResponse icrel;
    private UpTotalIcrellinResponse icrellin;

    public UpTotalTaskResponse getIcrel() {
        return icrel;
    }

    public void setIcrel(UpTotalTaskResponse icrel) {
        this.icrel = icrel;
    }

    public UpTotalIcrellinResponse getIcrellin() {
        return icrellin;
    }

    public void setIcrellin(UpTotalIcrellinResponse icrellin) {
        this.icrellin = icrellin;
    }
}
