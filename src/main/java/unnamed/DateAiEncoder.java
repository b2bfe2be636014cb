package unnamed;

final class DateAiEncoder extends k {
    private final String dateAi;
    private final String aiPrefix;

    DateAiEncoder(BitArray bitArray, String aiPrefix, String dateAi) {
        super(bitArray);
        this.dateAi = dateAi;
        this.aiPrefix = aiPrefix;
    }

    private void appendDate(StringBuilder buf, int offset) {
        int dateCode = b().f(offset, 16);
        // A 16-bit code of 38400 means no date, and then not even the date AI is appended.
        if (dateCode == 38400) {
            return;
        }
        buf.append(dateAi);
        // The code packs (year*12 + month-1)*32 + day. For example, 1234 gives day 18, month 3 and
        // year 3, written as "030318".
        int day = dateCode % 32;
        dateCode /= 32;
        int month = dateCode % 12 + 1;
        int year = dateCode / 12;
        if (year / 10 == 0) {
            buf.append('0');
        }
        buf.append(year);
        if (month / 10 == 0) {
            buf.append('0');
        }
        buf.append(month);
        if (day / 10 == 0) {
            buf.append('0');
        }
        buf.append(day);
    }

    @Override
    public String encode() throws MessageHolder {
        // Any value other than 84 is rejected before anything is appended.
        if (c().f() != 84) {
            throw MessageHolder.getInstance();
        }
        StringBuilder buf = new StringBuilder();
        // Fields are appended in bit order. The date read at bit 68 follows the 20 bits starting
        // at bit 48.
        f(buf, 8);
        j(buf, 48, 20);
        appendDate(buf, 68);
        return buf.toString();
    }

    @Override
    protected void appendAiPrefix(StringBuilder buf, int ai) {
        // Splits off the last five digits, e.g. 1234567 gives prefix number 12 and serial 34567.
        int aiNumber = ai / 100000;
        buf.append(aiPrefix);
        buf.append(aiNumber);
    }

    @Override
    protected int extractSerial(int ai) {
        return ai % 100000;
    }
}
