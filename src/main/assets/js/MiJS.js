// The page side of the bridge: MiJSBridge here, androidBridge (e/JSBridge) in the app.
// A call is queued and the app is told through mi://dispatch_message/; the app fetches the
// queue with _fetchQueue() and answers with _handleMessageFromMi(message). An event from the
// app reaches the listeners of MiJSBridge.on and, as a DOM event on document, any other.
(function (window) {
    if (window.MiJSBridge) {
        return;
    }
    var queue = [];
    var callbacks = {};
    var listeners = {};
    var nextId = 1;

    function notify() {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = 'mi://dispatch_message/';
        document.documentElement.appendChild(frame);
        setTimeout(function () {
            frame.parentNode.removeChild(frame);
        }, 0);
    }

    window.MiJSBridge = {
        call: function (func, params, callback) {
            var id = String(nextId++);
            if (callback) {
                callbacks[id] = callback;
            }
            queue.push(JSON.stringify({__msg_type: 'call', func: func, params: params || {}, __callback_id: id}));
            notify();
        },
        on: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        _fetchQueue: function () {
            var messages = JSON.stringify(queue);
            queue = [];
            return messages;
        },
        _handleMessageFromMi: function (message) {
            if (typeof message === 'string') {
                message = JSON.parse(message);
            }
            if (message.__msg_type === 'callback') {
                var callback = callbacks[message.__callback_id];
                delete callbacks[message.__callback_id];
                if (callback) {
                    callback(message.__params);
                }
            } else if (message.__msg_type === 'event') {
                var list = listeners[message.__event_id] || [];
                for (var i = 0; i < list.length; i++) {
                    list[i](message.__params);
                }
                // also a DOM event, which a page can listen for before this script arrives
                document.dispatchEvent(new CustomEvent(message.__event_id, {detail: message.__params}));
            }
        }
    };
})(window);
