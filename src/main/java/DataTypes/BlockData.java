package DataTypes;

public class BlockData {
    private String name, phone;
    /**
     * Kept as a long, so a count past Integer.MAX_VALUE (2147483647) can be stored without
     * wrapping.
     */
    private long spamCount;
    /**
     * All three start at 0 when unset, and the setters store any int as given.
     */
    private int spamOwn, block, isSpam;

    public int getBlock() {
        return block;
    }

    public int getIsSpam() {
        return isSpam;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public long getSpamCount() {
        return spamCount;
    }

    public int getSpamOwn() {
        return spamOwn;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public void setIsSpam(int isSpam) {
        this.isSpam = isSpam;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSpamCount(long spamCount) {
        this.spamCount = spamCount;
    }

    public void setSpamOwn(int spamOwn) {
        this.spamOwn = spamOwn;
    }
}
