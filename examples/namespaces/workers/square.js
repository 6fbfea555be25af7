// A worker of the example app: answers each number it is sent with its square.
onmessage = function (message) {
    postMessage({n: message.n, square: message.n * message.n});
};
