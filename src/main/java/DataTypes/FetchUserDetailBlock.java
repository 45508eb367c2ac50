/*
 * Holds a num string fixed at construction, plus a numChk flag and a spamCount that setters can
 * change afterwards.
 */
package DataTypes;

public class FetchUserDetailBlock {
    private String num ="";
    private boolean numChk = false;
    private int spamCount = 0;

    public FetchUserDetailBlock(String num, boolean numChk, int spamCount) {
        this.num = num;
        this.numChk = numChk;
        this.spamCount = spamCount;
    }

    public String getNum() {

        return num;
    }

    public int getSpamCount() {
        return spamCount;
    }

    public boolean isNumChk() {
        return numChk;
    }

    public void setNumChk(boolean numChk) {
        this.numChk = numChk;
    }
    /**
     * Replaces the count outright, since there is no increment method. To add one, pass
     * getSpamCount() + 1.
     */
    public void setSpamCount(int spamCount) {
      this.spamCount = spamCount;
    }

}
