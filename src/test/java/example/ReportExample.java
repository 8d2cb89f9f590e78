package example;

import java.util.Arrays;

import protocol.entity.Fault;
import protocol.entity.Status;
import protocol.outMessage.FaultReportMqttMessage;
import protocol.outMessage.StartResultMqttMessage;
import protocol.outMessage.StatusMqttMessage;
import util.MqttUtils;

/**
 * Plays the sorting machine's controller: hands over one report of each kind and publishes them
 * for a few seconds to the "sit" broker.
 */
public class ReportExample {

    public static void main(String[] args) throws InterruptedException {
        String lineId = "43111WZA01";
        // For this line id getTransitNo gives "43111W", the value MqttUtilsTest expects.
        String transitNo = MqttUtils.getTransitNo(lineId);

        MqttUtils mqtt = MqttUtils.getInstance();
        mqtt.putData(new StartResultMqttMessage("SF", transitNo, lineId, 1, 0));
        mqtt.putData(new FaultReportMqttMessage("SF", transitNo, lineId,
                Arrays.asList(new Fault(1, 3, 0, 12), new Fault(2, 1, 1, 7))));
        mqtt.putData(new StatusMqttMessage("SF", transitNo, lineId,
                Arrays.asList(new Status(1, 1, 0), new Status(1, 2, 1), new Status(2, 1, 0))));

        // Without this the client connects but publishes nothing, as MqttPublishTest shows for an
        // instance left offline.
        mqtt.setOnLine(true);
        mqtt.startMqtt("sit", 1000);
        Thread.sleep(3500);
        mqtt.startMqtt("close", 0);
    }
}
