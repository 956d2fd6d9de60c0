/*
 * Holds a question entry: the name, type and class inherited from Record, with a toString that
 * prints them as qname, qtype and qclass.
 */
package dns;

public class Question extends Record {
    public Question(DnsLabel name, int type, int dnsClass) {
        super(name, type, dnsClass);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[qname=");
        sb.append(name);
        sb.append(", qtype=");
        sb.append(type);
        sb.append(", qclass=");
        sb.append(dnsClass);

        sb.append("]");

        return sb.toString();
    }
}
