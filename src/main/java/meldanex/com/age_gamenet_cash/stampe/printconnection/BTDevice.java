package meldanex.com.age_gamenet_cash.stampe.printconnection;

public class BTDevice {
    private String name = "";
    private String address = "";

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
