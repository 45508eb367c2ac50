package DataTypes;

public class FetchBussPhoneBlock {

    private String bussNum = "";
    private boolean bussNumChk = false;
    private int bussId = 0, bussLocId = 0;

    /**
     * The location id comes before the other id in the argument list. Both are int, so passing
     * them in swapped order at a call site still compiles and stores them the wrong way round.
     */
    public FetchBussPhoneBlock(String bussNum, boolean bussNumChk, int bussLocId, int bussId) {

        this.bussNum = bussNum;
        this.bussNumChk = bussNumChk;
        this.bussLocId = bussLocId;
        this.bussId = bussId;
    }

    public int getBussId() {
        return bussId;
    }

    public int getBussLocId() {
        return bussLocId;
    }

    public String getBussNum() {
        return bussNum;
    }

    public boolean isBussNumChk() {
        return bussNumChk;
    }

    public void setBussId(int bussId) {
        this.bussId = bussId;
    }

    public void setBussLocId(int bussLocId) {
        this.bussLocId = bussLocId;
    }

    public void setBussNum(String bussNum) {
        this.bussNum = bussNum;
    }

    public void setBussNumChk(boolean bussNumChk) {
        this.bussNumChk = bussNumChk;
    }
}
