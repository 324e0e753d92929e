/*
 * Sends the text str as an SMS to the address str2 through the Wireless Messaging API. It returns
 * false if opening, building or sending throws; once send returns, it returns true even if closing
 * fails.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
    public static boolean sendSms(String str, String str2) {
        try {
            System.out.println("sendSms");
            MessageConnection open = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(str2).toString());
            TextMessage newMessage = (TextMessage) open.newMessage("text");
            newMessage.setPayloadText(str);
            open.send(newMessage);
            System.out.println(str2);
            System.out.println("sms sended");
            try {
                // A failed close is ignored, because the message has already been sent.
                open.close();
                return true;
            } catch (Exception e) {
                return true;
            }
        } catch (Exception e2) {
            return false;
        }
    }
}
